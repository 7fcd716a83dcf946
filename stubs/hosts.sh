#!/usr/bin/env bash
# Points the host names of the sites that stubs/SiteStub.java stands in for at this machine:
# adds a "127.0.0.1 NAME" line to /etc/hosts for each name that has none (needs root).
set -eu
for name in ibilibili.com bilibili.com www.bilibili.com i0.hdslb.com bangumi.bilibili.com api.bilibili.com; do
  grep -Eq "^127\.0\.0\.1[[:space:]]+(.*[[:space:]])?${name//./\\.}([[:space:]]|$)" /etc/hosts \
    || echo "127.0.0.1 $name" >> /etc/hosts
done
