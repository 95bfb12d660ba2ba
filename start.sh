#!/bin/sh
# Starts the licence server's stand-in (stubs/unlockserver) on this machine, then opens the MIDlet
# suite in MicroEmulator's window, the MIDlet's HTTP pointed at the stand-in through the proxy
# settings. Record stores are files, so the lock's state lasts from one start to the next.
# Needs a display, and the build: mvn -B package -DskipTests
cd "$(dirname "$0")" || exit 1
PORT=${UNLOCK_PORT:-8089}
CP="target/solitaire-romantic-stubs.jar:target/lib/*"
java -cp "$CP" unlockserver.UnlockServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
	org.microemu.app.Main --rms file --appclassloader relaxed target/solitaire-romantic.jar
