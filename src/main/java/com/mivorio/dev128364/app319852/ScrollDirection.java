package com.mivorio.dev128364.app319852;

/**
 * The edge a horizontal pan moves the bitmap towards: a negative dx gives RIGHT, a positive one
 * LEFT, none NONE.
 */
enum ScrollDirection
{
  NONE, LEFT, RIGHT
}
