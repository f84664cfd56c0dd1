#!/usr/bin/env bash
# Starts the server stand-in and runs the app in Robolectric from its launcher: splash, intro,
# login, main screen. Usage: ./start.sh [account [password]] (default: the member dangyuan).
# Screens are printed and saved as PNGs under target/start/.
set -euo pipefail
cd "$(dirname "$0")"
node stubs/server/server.js > target-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Daccount="${1:-dangyuan}" -Dpassword="${2:-123456}" 2>&1 | grep -v '^\(INFO\|WARNING\|DEBUG\):\|^\s*at \|^[A-Z][a-z]\{2\} [0-9]\|^Invalid ID'
