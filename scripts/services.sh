#!/usr/bin/env bash
# Installs (when missing) and starts the servers the tests and the programs need, all on loopback:
# Redis as a one-node cluster, MariaDB, etcd and an NTP server. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
RUN=${SERVICES_DIR:-/tmp/baize-services}
mkdir -p "$RUN"

need() {
    local missing=()
    for pkg in "$@"; do
        dpkg -s "$pkg" >/dev/null 2>&1 || missing+=("$pkg")
    done
    if [ ${#missing[@]} -gt 0 ]; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
    fi
}

wait_for() {
    for _ in $(seq 1 60); do
        if eval "$1" >/dev/null 2>&1; then return 0; fi
        sleep 1
    done
    echo "not up: $1" >&2
    return 1
}

need redis-server redis-tools mariadb-server mariadb-client etcd-server etcd-client chrony ntpsec-ntpdig

# Redis: one node on 127.0.0.1:6379 with cluster mode and every slot.
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
    mkdir -p "$RUN/redis"
    redis-server --bind 127.0.0.1 --port 6379 --cluster-enabled yes --dir "$RUN/redis" \
        --cluster-config-file nodes.conf --save "" --appendonly no --daemonize yes
    wait_for "redis-cli -h 127.0.0.1 -p 6379 ping"
fi
if ! redis-cli -h 127.0.0.1 -p 6379 cluster info | grep -q "cluster_state:ok"; then
    redis-cli -h 127.0.0.1 -p 6379 cluster addslotsrange 0 16383 >/dev/null
    wait_for "redis-cli -h 127.0.0.1 -p 6379 cluster info | grep -q cluster_state:ok"
fi

# MariaDB on 127.0.0.1:3306, database and user of src/main/resources/commonsdk-db.properties, then the schema files.
DB_NAME=fabricinsight
DB_USER=fabric
DB_PASS=fabric
if ! mysqladmin --protocol=socket ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
    (setsid mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
    wait_for "mysqladmin --protocol=socket ping"
fi
mysql --protocol=socket <<SQL
CREATE DATABASE IF NOT EXISTS $DB_NAME;
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'127.0.0.1';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'localhost';
SQL
for sql in $(find "$ROOT" -path "*/src/main/resources/sql/*.sql" -not -path "*/target*" | sort); do
    mysql --protocol=socket "$DB_NAME" < "$sql"
done

# --- monitor: etcd on 127.0.0.1 and 127.0.0.2, NTP on both, the keystores the
# certificate check reads. Ports and addresses are the ones src/main/conf/etcdparams.properties names.
for host in 127.0.0.1 127.0.0.2; do
    if ! etcdctl --endpoints="http://$host:2379" --dial-timeout=2s endpoint health >/dev/null 2>&1; then
        mkdir -p "$RUN/etcd-$host"
        (setsid nohup etcd --name "etcd-$host" --data-dir "$RUN/etcd-$host/data" \
            --listen-client-urls "http://$host:2379" --advertise-client-urls "http://$host:2379" \
            --listen-peer-urls "http://$host:2380" --initial-advertise-peer-urls "http://$host:2380" \
            --initial-cluster "etcd-$host=http://$host:2380" \
            >"$RUN/etcd-$host/etcd.log" 2>&1 &)
        wait_for "etcdctl --endpoints=http://$host:2379 --dial-timeout=2s endpoint health"
    fi
done
# chrony serves its own clock (stratum 8) and never sets it (-x); one instance per address.
for host in 127.0.0.1 127.0.0.2; do
    if ! ntpdig -t 2 "$host" >/dev/null 2>&1; then
        mkdir -p "$RUN/chrony-$host"
        cat > "$RUN/chrony-$host/chrony.conf" <<CONF
bindaddress $host
allow 127.0.0.0/8
local stratum 8
cmdport 0
pidfile $RUN/chrony-$host/chronyd.pid
driftfile $RUN/chrony-$host/drift
CONF
        chmod 777 "$RUN/chrony-$host"
        chronyd -x -f "$RUN/chrony-$host/chrony.conf" >"$RUN/chrony-$host/chronyd.log" 2>&1
        wait_for "ntpdig -t 2 $host"
    fi
done
# Keystores read by the certificate check under base.dir (src/main): valid ones, and an
# expired key store under keystore/expired for the test.
KS="$ROOT/src/main/keystore"
KS_PASS=aamonitor
if [ ! -f "$KS/clientTrustStore.keystore" ] || [ ! -f "$KS/expired/clientKeyStore.keystore" ]; then
    rm -rf "$KS" && mkdir -p "$KS/expired"
    keytool -genkeypair -storetype JKS -keystore "$KS/clientKeyStore.keystore" -storepass "$KS_PASS" \
        -keypass "$KS_PASS" -alias client -keyalg RSA -keysize 2048 -dname "CN=aamonitor" -validity 3650 2>/dev/null
    keytool -exportcert -keystore "$KS/clientKeyStore.keystore" -storepass "$KS_PASS" -alias client \
        -file "$KS/client.cer" 2>/dev/null
    keytool -importcert -noprompt -storetype JKS -keystore "$KS/clientTrustStore.keystore" \
        -storepass "$KS_PASS" -alias client -file "$KS/client.cer" 2>/dev/null
    rm -f "$KS/client.cer"
    keytool -genkeypair -storetype JKS -keystore "$KS/expired/clientKeyStore.keystore" -storepass "$KS_PASS" \
        -keypass "$KS_PASS" -alias client -keyalg RSA -keysize 2048 -dname "CN=aamonitor" \
        -startdate -3d -validity 1 2>/dev/null
fi
# --- end monitor

# --- location service: the gateway peer stand-in (analytics query, privilege check,
# walkable segments; stubs com.huawei.bsp.roa.host.GatewayPeer) on 127.0.0.1:${BER_PORT:-8091}, once the
# project is built with its classpath file (README "Start the location service"). Nothing is compiled
# here; the tests start their own peer in-process.
PEER_PORT=${BER_PORT:-8091}
if [ -f "$ROOT/target/classes/com/huawei/bsp/roa/host/GatewayPeer.class" ] && [ -f "$ROOT/target/classpath.txt" ] \
        && ! (exec 3<>"/dev/tcp/127.0.0.1/$PEER_PORT") 2>/dev/null; then
    mkdir -p "$RUN/gateway-peer"
    (setsid nohup java -DBER_PORT="$PEER_PORT" -Dodae.redis.conf.dir="$ROOT/src/main/conf" \
        -cp "$ROOT/target/classes:$(cat "$ROOT/target/classpath.txt")" com.huawei.bsp.roa.host.GatewayPeer \
        >"$RUN/gateway-peer/peer.log" 2>&1 &)
    wait_for "(exec 3<>/dev/tcp/127.0.0.1/$PEER_PORT)"
fi
# --- end location service

echo "services up"
