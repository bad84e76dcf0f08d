/*
 * Declares no constructor, so it uses Ncg2Exception's no-argument constructor.
 */
package com.privofen.ncg2;

public class Ncg2NotAuthorizedAppID extends Ncg2Exception {
  private static final long serialVersionUID = -3357638147881755244L;
}
