#!/bin/sh
# Builds the stand-ins for Gee's native libraries for this machine into the directory given
# (default ../target/native): libhs.so from hs.c, and empty.c under the names of the other seven.
# Usage: build.sh [out-dir] [java-home]
set -e
cd "$(dirname "$0")"
out=${1:-../target/native}
jdk=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac || command -v java)")")")}}
mkdir -p "$out"
for name in c++_shared gnustl_shared crypto.1.1 ssl.1.1 nghttp2 curl protobuf; do
    gcc -shared -fPIC -o "$out/lib$name.so" empty.c
done
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libhs.so" hs.c -lpthread
