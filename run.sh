#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in game server of stubs/ and runs the MIDlet in MicroEmulator:
#   ./run.sh              in MicroEmulator's window (on a machine without a screen: under Xvfb)
#   ./run.sh --headless   with no window
# Each line typed here goes to the client as a UDP chat command. The ports are the JAD's (pom.xml).
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
main=org.microemu.app.Main
if [ "$1" = "--headless" ]; then
  main=org.microemu.app.Headless
fi
# Without a sound card, MicroEmulator's player plays to the ALSA null device of stubs/.
if [ ! -d /dev/snd ]; then
  export ALSA_CONFIG_PATH="$PWD/stubs/asound.conf"
fi
(sleep 3; exec java -cp target/microemulator.jar "$main" --quit --propertiesjad target/APP.jad \
  --appclasspath target/game-client.jar main.CMidlet) &
emulator=$!
trap 'kill $emulator 2>/dev/null' EXIT
java stubs/StubServer.java 18080 18081 stubs/pages
