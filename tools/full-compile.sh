#!/usr/bin/env bash
# Compiles every file of src/main/java (with the generated R and stubs/) in one javac run and
# prints every error, file by file; the Maven build compiles only the files not excluded in pom.xml.
# Usage: tools/full-compile.sh [javac options]; the error count is the last line.
set -uo pipefail
cd "$(dirname "$0")/.."
# test-compile, not just generate-sources: the resource step empties target/classes and
# target/test-classes, and the build's own compile puts the app's, stand-ins' and tests' classes back.
mvn -B -ntp -q test-compile dependency:build-classpath \
  -Dmdep.outputFile=target/compile.classpath -Dmdep.includeScope=compile >/dev/null || exit 1
rm -rf target/full-classes; mkdir -p target/full-classes
find src/main/java stubs target/generated-sources/aapt -name '*.java' 2>/dev/null > target/full-sources.txt
javac -d target/full-classes -cp "target/classes:$(cat target/compile.classpath)" -encoding UTF-8 \
  -nowarn -proc:none -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW "$@" @target/full-sources.txt 2>&1
