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

# MariaDB on 127.0.0.1:3306, database and user of conf/db.properties, then the schema files.
DB_NAME=fabricinsight
DB_USER=fabric
DB_PASS=fabric
if ! mysqladmin --protocol=socket ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
    (mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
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

echo "services up"
