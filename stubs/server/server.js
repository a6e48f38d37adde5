// Small working stand-in for the school's server, which can't be had here. It keeps the school's
// content in a JSON data file, read again on each request and written back after each POST, and
// answers the app from that content alone.
// Start: node stubs/server/server.js <data file> [port]   (port 8765 by default, as R.string.server_url)
'use strict';
const http = require('http');
const fs = require('fs');

const file = process.argv[2];
const port = Number(process.argv[3] || 8765);
// Each module maps 'METHOD /path' to a handler(ctx) returning the JSON answer, or {status, body}.
const routes = Object.assign({}, require('./content'), require('./community'), require('./devices'));

function parseCookies(header) {
  const cookies = {};
  (header || '').split(';').forEach((part) => {
    const i = part.indexOf('=');
    if (i > 0) cookies[part.slice(0, i).trim()] = part.slice(i + 1).trim().replace(/^"|"$/g, '');
  });
  return cookies;
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const params = Object.fromEntries(url.searchParams);
    Object.assign(params, Object.fromEntries(new URLSearchParams(body)));
    const headers = { 'Content-Type': 'application/json' };
    let status = 200;
    let answer;
    const route = routes[req.method + ' ' + url.pathname];
    const data = JSON.parse(fs.readFileSync(file, 'utf8'));
    if (!route) {
      status = 404;
      answer = { error: 'no such path' };
    } else {
      try {
        const ctx = { params, data, cookies: parseCookies(req.headers.cookie),
          setCookie: (name, value) => { headers['Set-Cookie'] = name + '=' + value + '; Path=/'; } };
        answer = route(ctx);
        if (answer && answer.status) {
          status = answer.status;
          answer = answer.body;
        }
        if (req.method === 'POST') fs.writeFileSync(file, JSON.stringify(data, null, 2));
      } catch (e) {
        status = 500;
        answer = { error: String(e) };
      }
    }
    res.writeHead(status, headers);
    res.end(JSON.stringify(answer === undefined ? {} : answer));
  });
}).listen(port, '127.0.0.1', () => console.log('School server stand-in on port ' + port + ', data ' + file));
