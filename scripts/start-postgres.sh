#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages when absent, starts it and creates the database and
# user the service uses (DB_NAME, DB_USER, DB_PASSWORD; default tributos/tributos/tributos).
# With --fresh it drops that database first, so the tests start from an empty one.
set -euo pipefail
DB_NAME=${DB_NAME:-tributos}
DB_USER=${DB_USER:-tributos}
DB_PASSWORD=${DB_PASSWORD:-tributos}
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO=sudo

if ! command -v pg_lsclusters >/dev/null 2>&1 || [ -z "$(pg_lsclusters -h 2>/dev/null)" ]; then
    $SUDO apt-get update -qq
    $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi

read -r version cluster _ status _ < <(pg_lsclusters -h | head -n 1)
if [ "$status" != "online" ]; then
    $SUDO pg_ctlcluster "$version" "$cluster" start
fi
as_postgres() { if [ -z "$SUDO" ]; then su postgres -c "$1"; else sudo -u postgres sh -c "$1"; fi; }
for _ in $(seq 1 30); do
    as_postgres "pg_isready -q" && break
    sleep 1
done

psql_postgres() { as_postgres "psql -v ON_ERROR_STOP=1 -qtA $*"; }
if [ "${1:-}" = "--fresh" ]; then
    psql_postgres "-c \"drop database if exists $DB_NAME with (force)\""
fi
if [ "$(psql_postgres "-c \"select 1 from pg_roles where rolname='$DB_USER'\"")" != "1" ]; then
    psql_postgres "-c \"create role $DB_USER login password '$DB_PASSWORD'\""
fi
if [ "$(psql_postgres "-c \"select 1 from pg_database where datname='$DB_NAME'\"")" != "1" ]; then
    psql_postgres "-c \"create database $DB_NAME owner $DB_USER\""
fi
echo "PostgreSQL $version/$cluster is up: database $DB_NAME, user $DB_USER"
