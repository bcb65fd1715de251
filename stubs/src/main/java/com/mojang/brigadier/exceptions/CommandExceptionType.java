// Stand-in for Brigadier's CommandExceptionType marker.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
