// Stand-in for Architectury's Env: which side (client or server) code runs on.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
