/*
 * Names three post filters: all, own, and followed members' posts.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

enum class PostType {
	ALL_POSTS, MY_POSTS, FOLLOW_POSTS
}
