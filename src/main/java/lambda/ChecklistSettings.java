/*
 * Getter and setter pairs for title, status, position, owner id and due date; only the due date is
 * boxed, so it alone may hold null.
 */
package lambda;

public interface ChecklistSettings {
    Long getDueDate();

    long getOwnerId();

    long getPosition();

    int getStatus();

    String getTitle();

    void setDueDate(Long dueDate);

    void setOwnerId(long ownerId);

    void setPosition(long position);

    void setStatus(int status);

    void setTitle(String title);
}
