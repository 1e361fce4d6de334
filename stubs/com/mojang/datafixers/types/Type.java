// Stand-in for DataFixerUpper's Type: an empty placeholder class, only used as a parameter type
// (class_2591.class_2592.method_11034, always called with null).
package com.mojang.datafixers.types;

public class Type<A> {
}
