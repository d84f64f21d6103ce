// Small replacement of the danikula AndroidVideoCache library, which no registry serves; only the
// members this app calls.
package com.danikula.videocache.file;

/** Names the cache file of a source URL; equal URLs must give equal names. */
public interface FileNameGenerator {

    String generate(String url);
}
