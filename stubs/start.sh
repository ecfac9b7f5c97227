#!/bin/bash
# The start: builds the app, starts the stand-in servers and runs the app under Robolectric from its
# launcher activity (stubs/host/stubs/AppHost.java). Usage: stubs/start.sh [LOGIN PASSWORD [SECONDS]]
cd "$(dirname "$0")/.."
exec mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dhost.login="${1:-}" -Dhost.password="${2:-}" -Dhost.seconds="${3:-10}"
