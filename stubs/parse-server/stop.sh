#!/usr/bin/env bash
# Stops the app's Parse backend for local runs and tests (not part of the app):
# only what start.sh started (the server by server.pid; Postgres if .pg-started).
set -uo pipefail
cd "$(dirname "$0")"

if [ -f server.pid ]; then
  pid=$(cat server.pid)
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -9 "$pid" 2>/dev/null
  fi
  rm -f server.pid
  echo "parse-server stopped"
fi

if [ -f .pg-started ]; then
  pg_ctlcluster 15 main stop && rm -f .pg-started && echo "PostgreSQL stopped"
fi
exit 0
