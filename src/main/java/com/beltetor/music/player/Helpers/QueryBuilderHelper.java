/*
 * Declares a package-private helper class with no members.
 */
package com.beltetor.music.player.Helpers;

class QueryBuilderHelper {
}
