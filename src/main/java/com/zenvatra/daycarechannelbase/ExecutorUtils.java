/*
 * Declares an empty package-private final class with no members.
 */
package com.zenvatra.daycarechannelbase;

final class ExecutorUtils {}
