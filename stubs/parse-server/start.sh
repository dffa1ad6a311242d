#!/usr/bin/env bash
# Starts the app's Parse backend for local runs and tests (not part of the app):
# PostgreSQL 15 cluster "main" (if not running), role/database "parse", then
# parse-server (index.js) in the background on http://localhost:1337/parse.
# Idempotent; stop.sh stops only what this script started.
set -euo pipefail
cd "$(dirname "$0")"
HEALTH=http://localhost:1337/parse/health
PG_VERSION=15 PG_CLUSTER=main

pg() { (cd / && runuser -u postgres -- "$@"); }  # postgres can't read our folder
healthy() { curl -fsS -o /dev/null --max-time 2 "$HEALTH" 2>/dev/null; }

[ -d node_modules ] || npm ci --no-audit --no-fund

if ! pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" status >/dev/null 2>&1; then
  pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
  touch .pg-started   # tells stop.sh to stop Postgres again
fi
pg psql -qtAc "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 \
  || pg psql -qc "CREATE ROLE parse LOGIN PASSWORD 'parse'"
pg psql -qtAc "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 \
  || pg createdb -O parse parse

if healthy; then echo "parse-server already running"; exit 0; fi
if ! { [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; }; then
  nohup node index.js >server.log 2>&1 </dev/null &
  echo $! >server.pid
fi

for _ in $(seq 90); do
  if healthy; then echo "parse-server up at http://localhost:1337/parse (pid $(cat server.pid))"; exit 0; fi
  kill -0 "$(cat server.pid)" 2>/dev/null || break
  sleep 1
done
echo "parse-server did not come up; server.log:" >&2
cat server.log >&2
exit 1
