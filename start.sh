#!/usr/bin/env bash
# Starts the stubs/ servers and the app from LaunchActivity under Robolectric, and prints the
# screen it reaches (NavList's title and rows).
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DredirectOutput=false
