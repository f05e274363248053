/*
 * Declares an empty public class with no members, state or behavior.
 */
package ir.cylania.app

class ExternalSyntheticApiModelOutline0
