package co.torvotro.asset.javaclases;

/**
 * One chat line. left is true for the user's own messages and false for the admin's.
 */
public class ChatMessage {
    public boolean left;
    public String message;

    public ChatMessage(boolean left, String message) {
        this.left = left;
        this.message = message;
    }
}
