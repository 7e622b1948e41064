#!/bin/sh
# Builds the program, starts the stub server (stubs/) on this machine and opens the program in
# MicroEmulator's window. The emulator keeps its record stores and file system under .run/; the
# photo folder (file:///c/photos/) gets the pictures of stubs/photos, uploads go to .run/uploads.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
mkdir -p .run/.microemulator/filesystem/c/photos
cp stubs/photos/* .run/.microemulator/filesystem/c/photos/
java -cp "$CP" stubserver.StubServer 8765 stubs/network.txt .run/uploads &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Duser.home="$PWD/.run" -Dfileconn.dir.photos=file:///c/photos/ -cp "$CP" org.microemu.app.Main \
    --appclassloader system --propertiesjad Application.jad --impl org.microemu.cldc.file.FileSystem Application
