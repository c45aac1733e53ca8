// Stand-in for B4A's DateUtils module: the app only names its type.
package b4a.example;

public class dateutils {
}
