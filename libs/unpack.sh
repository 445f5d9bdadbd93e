#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars: each one goes to $1/aar/<name>/ (its res/
# and AndroidManifest.xml are read by aapt), its classes.jar and the plain jars beside it are merged into
# $1/classes, which become this module's jar. The test-only AARs ($1/test-aars) go to $1/test-aar-classes.
set -e
T=$(cd "$1" && pwd)
merge() { # merge(dir, jar...)
  local dest=$1; shift
  mkdir -p "$dest"
  for j in "$@"; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done
  rm -rf "$dest/META-INF"
}
rm -rf "$T/aar" "$T/test-aar-classes"
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  merge "$T/classes" "$d/classes.jar" "$d"/libs/*.jar
done
merge "$T/classes" "$T"/aars/*.jar
for a in "$T"/test-aars/*.aar; do
  d="$T/test-aar/$(basename "$a" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  merge "$T/test-aar-classes" "$d/classes.jar"
done
