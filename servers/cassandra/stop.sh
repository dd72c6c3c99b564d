#!/usr/bin/env bash
# Stops the local test Cassandra that start.sh started in DATA_DIR: SIGTERM to the pid in DATA_DIR/cassandra.pid
# (Cassandra's shutdown hook flushes and closes), SIGKILL if still alive after CAS_STOP_TIMEOUT s (default 30).
# Usage: stop.sh DATA_DIR   Exits 0 when that server is gone (or was not running).
set -euo pipefail
die() { echo "stop.sh: $*" >&2; exit 1; }
[ $# -eq 1 ] && [ -n "$1" ] || die "usage: stop.sh DATA_DIR"
[ -d "$1" ] || { echo "no folder $1: nothing to stop"; exit 0; }
DATA_DIR=$(cd "$1" && pwd -P)
PIDFILE=$DATA_DIR/cassandra.pid
CONFIG=$DATA_DIR/conf/cassandra.yaml
TIMEOUT=${CAS_STOP_TIMEOUT:-30}

[ -f "$PIDFILE" ] || { echo "Cassandra not running in $DATA_DIR (no pid file)"; exit 0; }
PID=$(cat "$PIDFILE")
alive() { # a zombie (exited, not yet reaped by its parent) counts as gone, unless it still has threads (Zl)
  kill -0 "$PID" 2> /dev/null && case $(ps -o stat= -p "$PID" 2> /dev/null) in Z*l*) true ;; Z*) false ;; *) true ;; esac
}
if ! alive; then echo "Cassandra not running in $DATA_DIR (pid $PID gone)"; rm -f "$PIDFILE"; exit 0; fi
# the pid may have been reused by another process since: only stop the CassandraDaemon of this DATA_DIR
ps -ww -o args= -p "$PID" 2> /dev/null | grep -F "$CONFIG" | grep -q CassandraDaemon ||
  die "pid $PID is not the Cassandra of $DATA_DIR; not stopping it"

START=$(date +%s)
kill -TERM "$PID"
for _ in $(seq 1 $(( TIMEOUT * 10 ))); do
  if ! alive; then
    echo "Cassandra stopped (pid $PID, $(( $(date +%s) - START )) s)"; rm -f "$PIDFILE"; exit 0
  fi
  sleep 0.1
done
echo "stop.sh: pid $PID still alive after $TIMEOUT s, sending SIGKILL" >&2
kill -KILL "$PID" 2> /dev/null || true
for _ in $(seq 1 100); do
  if ! alive; then echo "Cassandra killed (pid $PID)"; rm -f "$PIDFILE"; exit 0; fi
  sleep 0.1
done
die "pid $PID survived SIGKILL"
