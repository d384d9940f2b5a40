// Stands in for the Flurry SDK's event record j, as far as t and x use it.
package com.flurry.android;

final class j {
    j(byte type, long time) {
    }
}
