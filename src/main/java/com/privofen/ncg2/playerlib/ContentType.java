/*
 * Three kinds of content a data source path can be sorted into.
 */
package com.privofen.ncg2.playerlib;

enum ContentType
{
	NCG, NONE_NCG_DRM, HLS	
}
