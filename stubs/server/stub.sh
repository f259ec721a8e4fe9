#!/bin/sh
# stub.sh start|stop - the stand-in as its own process on 127.0.0.1:443 and :80 (root needed for those ports;
# other ports: STUB_OPTS="-Dstub.httpsPort=8443 -Dstub.httpPort=8080"). Log and pid in target/.
set -e
cd "$(dirname "$0")"
N=../../002_com/target/net
case "$1" in
start)
  sh setup.sh $N
  mvn -q -o compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
  java $STUB_OPTS -cp target/classes:$(cat target/cp.txt) com.zenrera.hdearth.stub.StubServer $N/server.p12 > target/stub.log 2>&1 &
  echo $! > target/stub.pid
  i=0
  until grep -qs "stub ready" target/stub.log; do # ready = both ports bound
    kill -0 "$(cat target/stub.pid)" 2>/dev/null && [ $i -lt 300 ] || { cat target/stub.log; exit 1; }
    i=$((i + 1)); sleep 0.1
  done ;;
stop)
  [ -f target/stub.pid ] || exit 0
  P=$(cat target/stub.pid); kill "$P" 2>/dev/null || true
  i=0; while kill -0 "$P" 2>/dev/null && [ $i -lt 100 ]; do i=$((i + 1)); sleep 0.1; done # ports free on return
  rm -f target/stub.pid ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
