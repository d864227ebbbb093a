/*
 * Four member visibility levels, with package-private as its own constant.
 */
package sum.core;

public enum AccessLevel {
  PUBLIC,
  PRIVATE,
  PROTECTED,
  PACKAGE_PRIVATE;
}
