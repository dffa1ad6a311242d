// The app's Parse backend for local runs and tests: the real parse-server from npm
// on the local PostgreSQL. Not part of the app. Started by start.sh, stopped by stop.sh.
// Files go to ./files/, mails (there is no mail server) to ./mail/, one file per mail.
// package.json pins router 2.2.0: parse-server 9.10.0 uses router/lib/layer for its
// in-process (directAccess) requests, which router 2.3.0 broke (500 "Cannot convert
// undefined or null to object" on any server-side Parse.Query, like the one below).
const fs = require('fs');
const path = require('path');
const { ParseServer, FileSystemAdapter } = require('parse-server');

process.chdir(__dirname); // FileSystemAdapter writes under <cwd>/files/
const MAIL_DIR = path.join(__dirname, 'mail');
const PORT = 1337;
const URL = `http://localhost:${PORT}/parse`;
const APP_ID = 'YOUR_PARSE_APPLICATION_ID';

// Writes each mail to mail/<ms time>-<n>-<recipient>.txt: subject, blank line, text.
let mailCount = 0;
const emailAdapter = {
  sendMail({ to, subject, text }) {
    fs.mkdirSync(MAIL_DIR, { recursive: true });
    const name = `${Date.now()}-${++mailCount}-${String(to).replace(/[^A-Za-z0-9@._+-]/g, '_')}.txt`;
    fs.writeFileSync(path.join(MAIL_DIR, name), `${subject}\n\n${text}\n`);
    return Promise.resolve();
  },
};

// parse-server answers 101 for an unknown email on requestPasswordReset; Parse's
// documented code (and what the app expects) is 205. Answer that here; known
// emails go on to parse-server, which sends the reset mail through the adapter.
function passwordResetCode205(req, res, next) {
  if (req.method !== 'POST' || req.path !== '/parse/requestPasswordReset') return next();
  let raw = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => (raw += chunk));
  req.on('end', async () => {
    try { req.body = JSON.parse(raw || '{}'); } catch (e) { req.body = {}; }
    // The body is consumed now; parse-server's JSON parser sees that and keeps req.body.
    const email = req.body.email;
    const appId = req.get('X-Parse-Application-Id') || req.body._ApplicationId;
    try {
      if (appId === APP_ID && typeof email === 'string' && email) {
        const user = await new Parse.Query(Parse.User).equalTo('email', email).first({ useMasterKey: true });
        if (!user) {
          return res.status(400).json({ code: 205, error: `No user found with email ${email}.` });
        }
      }
      next();
    } catch (e) {
      next(e);
    }
  });
}

ParseServer.startApp({
  appId: APP_ID,
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: 'LOCAL_TEST_MASTER_KEY',
  databaseURI: 'postgres://parse:parse@localhost:5432/parse',
  serverURL: URL,
  publicServerURL: URL,
  appName: 'Local Parse',
  port: PORT,
  mountPath: '/parse',
  allowClientClassCreation: true, // else 119 on the first save of a new class
  filesAdapter: new FileSystemAdapter(),
  emailAdapter,
  verifyUserEmails: false,
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  middleware: passwordResetCode205,
}).then(
  () => console.log(`parse-server running at ${URL}`),
  (e) => { console.error(e); process.exit(1); },
);
