#!/usr/bin/env python3
"""Stand-in for the app's servers (cards.example, content.example, forum.example, ...), which
can't be had here. The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so each
request names its absolute URL. Answers come from a folder of response files:
FOLDER/HOST/PATH, or FOLDER/HOST/PATH?QUERY where such a file exists; a path that ends in '/'
or names a folder is FOLDER/HOST/PATH/_ . The same body answers GET and POST; 404 where no file
matches. Each request is appended to LOG as a JSON line: method, url, body.
An https host arrives as CONNECT HOST:443; the tunnel is then served the same way over TLS,
with a certificate for HOST signed by the CA in CERTS (ca.pem, ca.key), made here with openssl.

usage: server.py PORT FOLDER LOG [CERTS]
"""
import http.server, json, mimetypes, os, ssl, subprocess, sys, threading, urllib.parse

port, folder, log = int(sys.argv[1]), sys.argv[2], sys.argv[3]
certs = sys.argv[4] if len(sys.argv) > 4 else None
lock = threading.Lock()


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    scheme = "http"

    def answer(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        url = urllib.parse.urlsplit(self.path)
        host = url.hostname or (self.headers.get("Host") or "").split(":")[0]
        with open(log, "a", encoding="utf-8") as f:
            f.write(json.dumps({"method": self.command, "url": self.path if url.hostname
                                else "%s://%s%s" % (self.scheme, host, self.path), "body": body},
                               ensure_ascii=False) + "\n")
        base = os.path.join(folder, host, urllib.parse.unquote(url.path).lstrip("/"))
        found = None
        for name in ([base + "?" + url.query] if url.query else []) + [base]:
            if os.path.isdir(name):
                name = os.path.join(name, "_")
            if os.path.isfile(name):
                found = name
                break
        if found is None:
            self.send_response(404)
            data = b""
        else:
            self.send_response(200)
            with open(found, "rb") as f:
                data = f.read()
            kind = mimetypes.guess_type(found.split("?")[0])[0] or "application/json; charset=utf-8"
            self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = answer

    def do_CONNECT(self):
        host = self.path.split(":")[0]
        name = os.path.join(certs, host)
        with lock:
            if not os.path.exists(name + ".pem"):
                subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout",
                                name + ".key", "-out", name + ".pem", "-CA", os.path.join(certs, "ca.pem"),
                                "-CAkey", os.path.join(certs, "ca.key"), "-subj", "/CN=" + host, "-days", "2",
                                "-addext", "subjectAltName=DNS:" + host, "-addext", "basicConstraints=CA:FALSE"],
                               check=True, capture_output=True)
        self.send_response(200)
        self.end_headers()
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(name + ".pem", name + ".key")
        self.connection = context.wrap_socket(self.connection, server_side=True)
        self.rfile, self.wfile = self.connection.makefile("rb"), self.connection.makefile("wb")
        self.scheme = "https"

    def log_message(self, *args):
        pass


http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
