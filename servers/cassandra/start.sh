#!/usr/bin/env bash
# Starts a local single-node Cassandra 5.0.9 (jars from target/lib) for tests and manual runs, on 127.0.0.1 only.
# Usage: start.sh DATA_DIR [CQL_PORT]   (CQL_PORT defaults to 9042)
# Writes DATA_DIR/conf (effective cassandra.yaml, logback.xml), DATA_DIR/data, DATA_DIR/logs, DATA_DIR/cassandra.pid
# and DATA_DIR/cassandra.ports (CQL_PORT=, STORAGE_PORT=, JMX_PORT=, sourceable by sh). Returns once the CQL port
# accepts connections; fails (and leaves nothing running) if the server dies or is not up in CAS_START_TIMEOUT s.
# The storage (internode) and JMX ports are free ones picked at random in CAS_PORT_RANGE, unless given.
# Environment (all optional):
#   CAS_JAVA_HOME      JDK to run (Java 11 or 17); default: the `java` on PATH, else $JAVA_HOME
#   CAS_HEAP           heap size (default 512m)
#   CAS_STORAGE_PORT, CAS_JMX_PORT   fixed ports instead of picked ones
#   CAS_PORT_RANGE     range the ports are picked from (default 20000-32000, below Linux's ephemeral ports)
#   CAS_START_TIMEOUT  seconds to wait for the CQL port (default 120)
#   CAS_NO_MLOCK       1 (default): as root, run without CAP_IPC_LOCK so Cassandra's mlockall does not pin
#                      ~1.1 GB of RSS; 0 lets it lock its memory as a production node does
#   CAS_LIB            folder of the Cassandra jars (default: target/lib beside this script)
#   CAS_EXTRA_OPTS     more JVM options, split on spaces
set -euo pipefail

HERE=$(cd "$(dirname "$0")" && pwd -P)
die() { echo "start.sh: $*" >&2; exit 1; }

[ $# -ge 1 ] && [ $# -le 2 ] && [ -n "$1" ] || die "usage: start.sh DATA_DIR [CQL_PORT]"
CQL_PORT=${2:-9042}
case $CQL_PORT in ''|*[!0-9]*) die "CQL port must be a number: $CQL_PORT" ;; esac
mkdir -p "$1" || die "cannot create $1"
DATA_DIR=$(cd "$1" && pwd -P)
LIB=${CAS_LIB:-$HERE/target/lib}
HEAP=${CAS_HEAP:-512m}
TIMEOUT=${CAS_START_TIMEOUT:-120}
PIDFILE=$DATA_DIR/cassandra.pid
PORTFILE=$DATA_DIR/cassandra.ports
CONFIG=$DATA_DIR/conf/cassandra.yaml

ls "$LIB"/cassandra-all-*.jar > /dev/null 2>&1 ||
  die "no Cassandra jars in $LIB; build them first: mvn -B -q -f servers/cassandra/pom.xml package"

# --- Java: Cassandra 5.0 supports Java 11 and 17 only (the recipe saw Java 25 fail: no security manager for UDFs)
if [ -n "${CAS_JAVA_HOME:-}" ]; then JAVA=$CAS_JAVA_HOME/bin/java
elif command -v java > /dev/null; then JAVA=$(command -v java)
elif [ -n "${JAVA_HOME:-}" ]; then JAVA=$JAVA_HOME/bin/java
else die "no java found; install Java 17 or set CAS_JAVA_HOME"; fi
JAVA_VERSION=$("$JAVA" -version 2>&1 | sed -n 's/.* version "\([0-9]*\)[."].*/\1/p' | head -1)
case $JAVA_VERSION in 11|17) ;; *) die "Cassandra 5.0 needs Java 11 or 17, $JAVA is '${JAVA_VERSION:-unknown}'; set CAS_JAVA_HOME" ;; esac

# --- helpers
is_ours() { # PID: is it the CassandraDaemon of this DATA_DIR?
  ps -ww -o args= -p "$1" 2> /dev/null | grep -F "$CONFIG" | grep -q CassandraDaemon
}
port_busy() { # PORT: does something accept connections on 127.0.0.1:PORT?
  (exec 3<> "/dev/tcp/127.0.0.1/$1") 2> /dev/null
}
now_ms() { local t; t=$(date +%s%N); case $t in *N) echo $(( $(date +%s) * 1000 )) ;; *) echo $(( t / 1000000 )) ;; esac; }
RANGE=${CAS_PORT_RANGE:-20000-32000}
PORT_MIN=${RANGE%-*} PORT_MAX=${RANGE#*-}
pick_port() { # [PREFERRED] [EXCLUDED...]: PREFERRED if free, else a free random port in RANGE
  local p=${1:-} _
  shift || true
  for _ in $(seq 1 200); do
    if [ -n "$p" ] && [ "$p" != "$CQL_PORT" ] && ! [[ " $* " == *" $p "* ]] && ! port_busy "$p"; then
      echo "$p"; return 0
    fi
    p=$(( PORT_MIN + (RANDOM * 32768 + RANDOM) % (PORT_MAX - PORT_MIN) ))
  done
  die "found no free port in $RANGE"
}
show_logs() {
  echo "---- last lines of $DATA_DIR/logs/stdout.log" >&2
  tail -n 30 "$DATA_DIR/logs/stdout.log" >&2 2>/dev/null || true
  echo "---- last lines of $DATA_DIR/logs/system.log" >&2
  tail -n 15 "$DATA_DIR/logs/system.log" >&2 2>/dev/null || true
}

# --- already running in this DATA_DIR?
if [ -f "$PIDFILE" ]; then
  OLD_PID=$(cat "$PIDFILE")
  if is_ours "$OLD_PID"; then
    # shellcheck disable=SC1090
    . "$PORTFILE"
    [ "$CQL_PORT" = "${2:-$CQL_PORT}" ] || die "already running in $DATA_DIR on CQL port $CQL_PORT (pid $OLD_PID), not ${2}"
    echo "Cassandra already running: pid $OLD_PID, CQL 127.0.0.1:$CQL_PORT, $DATA_DIR"
    exit 0
  fi
  rm -f "$PIDFILE"
fi
port_busy "$CQL_PORT" && die "CQL port $CQL_PORT on 127.0.0.1 is already in use"

# --- ports: a restart of a DATA_DIR keeps its former ports when they are still free
PREV_STORAGE='' PREV_JMX=''
if [ -f "$PORTFILE" ]; then
  PREV_STORAGE=$(sed -n 's/^STORAGE_PORT=//p' "$PORTFILE"); PREV_JMX=$(sed -n 's/^JMX_PORT=//p' "$PORTFILE")
fi

mkdir -p "$DATA_DIR/conf/triggers" "$DATA_DIR/data" "$DATA_DIR/logs"
cp "$HERE/conf/logback.xml" "$DATA_DIR/conf/logback.xml"
JAMM=$(ls "$LIB"/jamm-*.jar | head -1)

PREFIX=()
if [ "${CAS_NO_MLOCK:-1}" = 1 ] && [ "$(id -u)" = 0 ]; then
  if command -v setpriv > /dev/null; then PREFIX=(setpriv --inh-caps=-ipc_lock --bounding-set=-ipc_lock)
  else echo "start.sh: warning: no setpriv; as root Cassandra's mlockall pins its memory (RSS ~1.1 GB)" >&2; fi
fi

start_once() { # starts the JVM with the current ports; sets PID
  local tmpl yaml_dir=${DATA_DIR//\'/\'\'}
  tmpl=$(cat "$HERE/conf/cassandra.yaml")
  tmpl=${tmpl//@DATA_DIR@/"$yaml_dir"}
  tmpl=${tmpl//@CQL_PORT@/"$CQL_PORT"}
  tmpl=${tmpl//@STORAGE_PORT@/"$STORAGE_PORT"}
  printf '%s\n' "# Effective config written by start.sh from conf/cassandra.yaml" "$tmpl" > "$CONFIG"
  printf 'CQL_PORT=%s\nSTORAGE_PORT=%s\nJMX_PORT=%s\n' "$CQL_PORT" "$STORAGE_PORT" "$JMX_PORT" > "$PORTFILE"

  local opts=(
    -Xms"$HEAP" -Xmx"$HEAP" -Xss256k
    -XX:+UseG1GC -XX:+ParallelRefProcEnabled -XX:MaxTenuringThreshold=1
    -XX:+ExitOnOutOfMemoryError -XX:ErrorFile="$DATA_DIR/logs/hs_err_%p.log"
    -ea -da:net.openhft...
    # a test server: the C1 compiler alone halves the CPU time of a start (15 s -> 7 s), and a single node has
    # nobody to announce its shutdown to (saves 2 s of stop.sh)
    -XX:TieredStopAtLevel=1
    -Dcassandra.shutdown_announce_in_ms=0
    -Djava.net.preferIPv4Stack=true
    # from Cassandra 5.0's conf/jvm17-server.options: needed on Java 17
    -Djdk.attach.allowAttachSelf=true
    --add-exports java.base/jdk.internal.misc=ALL-UNNAMED
    --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED
    --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED
    --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED
    --add-exports java.sql/java.sql=ALL-UNNAMED
    --add-exports java.base/java.lang.ref=ALL-UNNAMED
    --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED
    --add-exports jdk.compiler/com.sun.tools.javac.file=ALL-UNNAMED
    --add-exports jdk.attach/sun.tools.attach=ALL-UNNAMED
    --add-opens java.base/java.lang.module=ALL-UNNAMED
    --add-opens java.base/jdk.internal.loader=ALL-UNNAMED
    --add-opens java.base/jdk.internal.ref=ALL-UNNAMED
    --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED
    --add-opens java.base/jdk.internal.math=ALL-UNNAMED
    --add-opens java.base/jdk.internal.module=ALL-UNNAMED
    --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED
    --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED
    --add-opens java.base/sun.nio.ch=ALL-UNNAMED
    --add-opens java.base/java.io=ALL-UNNAMED
    --add-opens java.base/java.lang.reflect=ALL-UNNAMED
    --add-opens jdk.compiler/com.sun.tools.javac=ALL-UNNAMED
    --add-opens java.base/java.lang=ALL-UNNAMED
    --add-opens java.base/java.util=ALL-UNNAMED
    -Dio.netty.tryReflectionSetAccessible=true
    -Dio.netty.allocator.useCacheForAllThreads=true
    -Dio.netty.allocator.maxOrder=11
    # from bin/cassandra.in.sh
    -javaagent:"$JAMM"
    # JMX on 127.0.0.1 only, its RMI objects on the same port
    -Dcassandra.jmx.local.port="$JMX_PORT"
    -Dcom.sun.management.jmxremote.rmi.port="$JMX_PORT"
    -Djava.rmi.server.hostname=127.0.0.1
    -Dcassandra.config="file://$CONFIG"
    -Dcassandra.storagedir="$DATA_DIR/data"
    -Dcassandra.logdir="$DATA_DIR/logs"
    -Dcassandra.triggers_dir="$DATA_DIR/conf/triggers"
    -Dlogback.configurationFile="file://$DATA_DIR/conf/logback.xml"
    -Dcassandra-foreground=yes
  )
  # shellcheck disable=SC2206
  [ -n "${CAS_EXTRA_OPTS:-}" ] && opts+=($CAS_EXTRA_OPTS)
  local cmd=(${PREFIX[@]+"${PREFIX[@]}"} "$JAVA" "${opts[@]}" -cp "$DATA_DIR/conf:$LIB/*"
             org.apache.cassandra.service.CassandraDaemon)
  printf '%q ' "${cmd[@]}" > "$DATA_DIR/logs/java-cmd.txt"
  # cd: the JVM's working folder is DATA_DIR; nohup: it outlives the caller's terminal
  (cd "$DATA_DIR" && exec nohup "${cmd[@]}" > "$DATA_DIR/logs/stdout.log" 2>&1 < /dev/null) &
  PID=$!
  echo "$PID" > "$PIDFILE"
}

kill_it() { # PID: TERM, then KILL after 20 s
  kill -TERM "$1" 2> /dev/null || return 0
  for _ in $(seq 1 200); do kill -0 "$1" 2> /dev/null || return 0; sleep 0.1; done
  kill -KILL "$1" 2> /dev/null || true
}

# --- start, wait for the CQL port; a storage or JMX port taken meanwhile by another process means a retry
T0=$(now_ms)
TRIED=
for attempt in 1 2 3; do
  # shellcheck disable=SC2086
  STORAGE_PORT=${CAS_STORAGE_PORT:-$(pick_port "$PREV_STORAGE" $TRIED)}
  # shellcheck disable=SC2086
  JMX_PORT=${CAS_JMX_PORT:-$(pick_port "$PREV_JMX" "$STORAGE_PORT" $TRIED)}
  TRIED="$TRIED $STORAGE_PORT $JMX_PORT"
  [ "$JMX_PORT" != "$STORAGE_PORT" ] && [ "$JMX_PORT" != "$CQL_PORT" ] && [ "$STORAGE_PORT" != "$CQL_PORT" ] ||
    die "CQL, storage and JMX ports must differ: $CQL_PORT $STORAGE_PORT $JMX_PORT"
  start_once
  trap 'kill_it "$PID"; rm -f "$PIDFILE"; echo "start.sh: interrupted, stopped pid $PID" >&2; exit 130' INT TERM
  echo "Cassandra 5.0.9 starting: pid $PID, CQL 127.0.0.1:$CQL_PORT, storage $STORAGE_PORT, JMX $JMX_PORT, $DATA_DIR"
  deadline=$(( $(date +%s) + TIMEOUT ))
  while :; do
    if ! kill -0 "$PID" 2> /dev/null; then
      wait "$PID" 2> /dev/null && rc=0 || rc=$?
      rm -f "$PIDFILE"
      if [ "$attempt" -lt 3 ] && [ -z "${CAS_STORAGE_PORT:-}${CAS_JMX_PORT:-}" ] && ! port_busy "$CQL_PORT" &&
         grep -qiE "already in use|in use by another process|BindException" "$DATA_DIR/logs/stdout.log"; then
        echo "start.sh: a port was taken meanwhile, retrying with other ports" >&2
        PREV_STORAGE='' PREV_JMX=''
        continue 2
      fi
      show_logs
      die "Cassandra died during startup (exit code $rc); logs in $DATA_DIR/logs"
    fi
    if port_busy "$CQL_PORT"; then
      ms=$(( $(now_ms) - T0 ))
      echo "Cassandra up: CQL 127.0.0.1:$CQL_PORT accepts connections after $(( ms / 1000 )).$(( ms % 1000 / 100 )) s (pid $PID)"
      exit 0
    fi
    if [ "$(date +%s)" -ge "$deadline" ]; then
      show_logs
      kill_it "$PID"
      rm -f "$PIDFILE"
      die "CQL port $CQL_PORT not open after ${TIMEOUT} s; stopped pid $PID; logs in $DATA_DIR/logs"
    fi
    sleep 0.2
  done
done
