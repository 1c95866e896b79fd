/*
 * Keeps one process-wide list of received messages, newest first, and persists it with Java
 * serialization to a file in the app's private files directory. The first getInstance call builds
 * the instance, which reads the file at once or starts empty; later calls return the same object
 * and ignore their context. Nothing is written automatically, so callers must call saveInbox after
 * changing messages.
 */
package com.rj.radkit.data;

import android.content.Context;

import com.rj.radkit.model.Message;
import com.rj.radkit.model.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Inbox implements Serializable {
    private static Inbox instance = null;

    public static Inbox getInstance(Context context) {
        if (instance == null)
            instance = new Inbox(context);

        return instance;
    }

    protected Inbox(Context context) {
        this.context = context;
        loadInbox();
    }

    Context context;

    ArrayList<Message> messages;

    public void addMessage(Message message) {
        // Inserting at index 0 keeps the newest message at the front of the list.
        messages.add(0, message); //lifo
    }

    public int getUnreadCount() {
        int count = 0;

        for (Message m : messages) {
            if (!m.isRead())
                count++;
        }

        return count;
    }

    /**
     * Returns the live list, not a copy; edits such as marking a message read are kept on disk
     * only after saveInbox.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    /**
     * Writes the whole list and replaces the previous file contents; a failure is printed and
     * otherwise ignored.
     */
    public void saveInbox() {
        try {
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(new FileOutputStream(getFile()));
            objectOutputStream.writeObject(messages);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file means a fresh inbox, and a file that cannot be read or cast is also treated
     * as empty, so the next save overwrites it.
     */
    public void loadInbox() {
        try {
            if (getFile().exists()) {
                ObjectInputStream objectInputStream =
                        new ObjectInputStream(new FileInputStream(getFile()));
                messages = (ArrayList<Message>) objectInputStream.readObject();
                objectInputStream.close();
            } else {
                messages = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages = new ArrayList<>();
        }
    }

    private File getFile() {
        try {
            return new File(context.getFilesDir() + File.separator +
                    Settings.INBOX_DATA_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
