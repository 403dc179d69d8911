// Stand-in for the server API: a command the server knows.
package org.bukkit.command;

public class Command {
}
