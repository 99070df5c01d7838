#!/bin/sh
# The README's start command. Starts the server stand-in (stubs/server/server.py) on a free port of
# 127.0.0.1 with the response FOLDER and a CA made here for its https hosts, then the app under
# Robolectric (src/test/java/com/netease/iplay/StartApp.java) pointed at it, from the launcher or
# the deep link URI. Writes screen.png, screen.txt and the stand-in's requests.log into
# $START_OUT (target/start). Paths are taken from the project folder.
# usage: stubs/start.sh [URI [FOLDER [MAVEN ARGS...]]]   e.g. stubs/start.sh 'iplay://open?type=5&docid=D1'
cd "$(dirname "$0")/.." || exit 1
uri=$1 folder=${2:-stubs/responses} out=${START_OUT:-target/start}
[ $# -gt 2 ] && shift 2 || set --
tmp=$(mktemp -d)
mkdir -p "$out" && out=$(cd "$out" && pwd) && : > "$out/requests.log"
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$tmp/ca.key" -out "$tmp/ca.pem" -subj /CN=stand-in-ca -days 2 2>/dev/null
keytool -importcert -noprompt -alias ca -file "$tmp/ca.pem" -keystore "$tmp/trust.p12" -storepass changeit >/dev/null 2>&1
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
python3 stubs/server/server.py "$port" "$folder" "$out/requests.log" "$tmp" & server=$!
trap 'kill $server; rm -rf "$tmp"' EXIT
mvn -B test -Dtest=StartApp -Dstart.port="$port" -Dstart.trust="$tmp/trust.p12" -Dstart.uri="$uri" -Dstart.out="$out" "$@"
