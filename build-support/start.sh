#!/usr/bin/env bash
# Starts the backend stand-in and the app's launcher activity under Robolectric, and prints the screen.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build-support/test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
