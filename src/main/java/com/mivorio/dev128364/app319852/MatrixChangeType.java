package com.mivorio.dev128364.app319852;

/**
 * What last changed the image matrix: a pan, a zoom or a new layout.
 */
enum MatrixChangeType
{
  Move, Zoom, Layout
}
