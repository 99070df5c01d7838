#!/usr/bin/env python3
"""Stand-in for the app's servers (cards.example, content.example, forum.example, ...), which
can't be had here. The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so each
request names its absolute URL. Answers come from a folder of response files:
FOLDER/HOST/PATH, or FOLDER/HOST/PATH?QUERY where such a file exists; a path that ends in '/'
or names a folder is FOLDER/HOST/PATH/_ . The same body answers GET and POST; 404 where no file
matches. Each request is appended to LOG as a JSON line: method, url, body.
An https host arrives as CONNECT HOST:443; the tunnel is then served the same way over TLS,
with a certificate for HOST signed by the CA in CERTS (ca.pem, ca.key), made here with openssl.
A file's extra answer headers come from FILE.headers next to it, one "Name: value" a line.

It also stands in for the sign-in service, reg.passport.example (not rebuilt, a plain stand-in
that lets the app's login SDK run): initSdk signs up the device with an id and an AES key, signed
with the stand-in's server private key and sent under a session key for the client public key
(both in this folder; the app holds the other halves); the password login checks the accounts of
FOLDER/reg.passport.example/accounts (one "user password" a line); the shared-account calls
(/interfaces/shareLogin/...) answer the file FOLDER/reg.passport.example/PATH, encrypted for the
device. The ticket exchange of reg.login.example (exchangeTicketByMobToken.do) gives a fresh ticket,
encrypted for the device, for a token that the password login or the quick login's
exchageToken.do answer handed out. Needs python3's cryptography package.

usage: server.py PORT FOLDER LOG [CERTS]
"""
import base64, hashlib, http.server, json, mimetypes, os, ssl, subprocess, sys, threading, urllib.parse
from cryptography.hazmat.primitives import hashes, serialization
from cryptography.hazmat.primitives.asymmetric.padding import PKCS1v15
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes
from cryptography.hazmat.primitives.padding import PKCS7

port, folder, log = int(sys.argv[1]), sys.argv[2], sys.argv[3]
certs = sys.argv[4] if len(sys.argv) > 4 else None
lock = threading.Lock()
keys = [bytes.fromhex(open(os.path.join(os.path.dirname(__file__), name)).read().splitlines()[1])
        for name in ("server-private-key.hex", "client-public-key.hex")]
server_key = serialization.load_der_private_key(keys[0], None)
client_key = serialization.load_der_public_key(keys[1])
devices = {}  # device id -> its AES key, as initSdk handed them out
tokens = set()  # the login tokens handed out


def aes(key, text, encrypt=True):
    """AES/ECB/PKCS5 with a hex key, the cipher text in upper-case hex, as the login SDK's AesUtil."""
    cipher = Cipher(algorithms.AES(bytes.fromhex(key)), modes.ECB())
    if encrypt:
        padder, encryptor = PKCS7(128).padder(), cipher.encryptor()
        data = padder.update(text.encode()) + padder.finalize()
        return (encryptor.update(data) + encryptor.finalize()).hex().upper()
    unpadder, decryptor = PKCS7(128).unpadder(), cipher.decryptor()
    data = decryptor.update(bytes.fromhex(text)) + decryptor.finalize()
    return (unpadder.update(data) + unpadder.finalize()).decode()


def sign_in(path, query):
    """The sign-in service's answer to path?query, as the login SDK reads it."""
    query = urllib.parse.parse_qs(query)
    if path == "/services/initSdk":
        device, key, session = os.urandom(4).hex(), os.urandom(16).hex().upper(), os.urandom(16).hex().upper()
        devices[device] = key
        sign = server_key.sign((device + key).encode(), PKCS1v15(), hashes.SHA256())
        msg = json.dumps({"id": device, "key": key, "sign": base64.b64encode(sign).decode()})
        rk = client_key.encrypt(session.encode(), PKCS1v15())
        return json.dumps({"result": 201, "msg": aes(session, msg), "rk": base64.b64encode(rk).decode()})
    key = devices[query["id"][0]]
    params = dict(pair.split("=", 1) for pair in aes(key, query["params"][0], False).split("&") if "=" in pair)
    if path == "/services/safeUserLoginForMob":
        with open(os.path.join(folder, "reg.passport.example", "accounts"), encoding="utf-8") as f:
            accounts = dict(line.split(None, 1) for line in f.read().splitlines() if line.strip())
        user = params["username"]
        if user in accounts and hashlib.md5(accounts[user].encode()).hexdigest() == params["password"]:
            token = os.urandom(8).hex()
            tokens.add(token)
            return "201\nok\n\nparams=" + aes(key, "username=%s&token=%s" % (user, token))
        return "412\npassword wrong"
    if path == "/services/safeRemoveMobToken":
        return "200\nok"
    if path == "/interfaces/mobileapp/exchangeTicketByMobToken.do":
        if params.get("token") in tokens:
            return json.dumps({"retCode": "200", "ticket": aes(key, os.urandom(8).hex())})
        return json.dumps({"retCode": "401"})
    with open(os.path.join(folder, "reg.passport.example", path.lstrip("/")), encoding="utf-8") as f:
        text = f.read()
    if path.endswith("/exchageToken.do"):
        tokens.add(json.loads(text)["token"])
    return json.dumps({"result": 201, "msg": aes(key, text)})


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
        if host in ("reg.passport.example", "reg.login.example"):
            data = sign_in(url.path, url.query).encode()
            self.send_response(200)
        elif found is None:
            self.send_response(404)
            data = b""
        else:
            self.send_response(200)
            with open(found, "rb") as f:
                data = f.read()
            kind = mimetypes.guess_type(found.split("?")[0])[0] or "application/json; charset=utf-8"
            self.send_header("Content-Type", kind)
            if os.path.isfile(found + ".headers"):
                with open(found + ".headers", encoding="utf-8") as f:
                    for line in f.read().splitlines():
                        name, _, value = line.partition(":")
                        self.send_header(name, value.strip())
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
