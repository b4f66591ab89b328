package cn.garmevio.contacts.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the phone's own address book.
 */
public class LocalContactsUtils {

    /**
     * Every phone number of the address book with its contact's name, in two lists of one order:
     * "phoneNumber" (the number's digits, as text: a mobile number is too long for an int) and
     * "contactName". A number seen twice is kept once; a "+86" or "86" country prefix of an
     * 11-digit mobile is dropped. Empty lists when the address book can't be read.
     */
    public static HashMap<String, ArrayList> getContacts(Context context) {
        ArrayList<String> numbers = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    if (number == null) {
                        continue;
                    }
                    number = number.replaceAll("[^0-9]", "");
                    if (number.length() == 13 && number.startsWith("86")) {
                        number = number.substring(2);
                    }
                    if (number.length() == 0 || numbers.contains(number)) {
                        continue;
                    }
                    String name = cursor.getString(1);
                    numbers.add(number);
                    names.add(name == null ? "" : name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        HashMap<String, ArrayList> contacts = new HashMap<>();
        contacts.put("phoneNumber", numbers);
        contacts.put("contactName", names);
        return contacts;
    }
}
