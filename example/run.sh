#!/usr/bin/env bash
# Starts the content server of stubs/ on a copy of its sample data, runs the example host under
# Robolectric against it, then shows the device ids the server stored and stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/prepare.sh
mvn -q test-compile
rm -rf target/server-data && cp -r stubs/server/data target/server-data
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java -cp target/test-classes contentserver.ContentServer "$port" target/server-data &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q -Pexample test -Dexample.port="$port"
echo "== Device ids the server stored (target/server-data/udids.txt):"
cat target/server-data/udids.txt
