/*
 * Converts calendar events to and from two forms: Java object serialization bytes and Gson JSON
 * text. Each public method catches every exception and returns null instead, so callers must check
 * for null. The JSON form is the one the reminder speaker intent carries.
 */
package com.welbefen.free.model;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSerializer {

    public byte[] eventToBytes(TalkingCalendarEventDto event){
        byte[] data = null;
        try{
            data = convertToBytes(event);
        }catch (Exception e){
            //Ignore and continue
        }
        return data;
    }

    public String eventToString(TalkingCalendarEventDto event){
        String data = null;
        try{
            Gson gson = new Gson();
            data = gson.toJson(event);
        }catch (Exception e){
            //Ignore and continue
        }
        return data;
    }

    /**
     * A stream that holds some other object type fails the cast and also yields null.
     */
    public TalkingCalendarEventDto bytesToEvent(byte[] data){
        TalkingCalendarEventDto event = null;
        try{
            event = (TalkingCalendarEventDto)convertFromBytes(data);
        }catch (Exception e){
            //Ignore and continue
        }
        return event;
    }

    public TalkingCalendarEventDto StringToEvent(String data){
        TalkingCalendarEventDto event = null;
        try{
            Gson gson = new Gson();
            // Malformed JSON is caught and yields null.
            event = gson.fromJson(data, TalkingCalendarEventDto.class);
        }catch (Exception e){
            //Ignore and continue
        }
        return event;
    }


    private byte[] convertToBytes(Object object) throws IOException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(object);
            return bos.toByteArray();
        }
    }

    private Object convertFromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
             ObjectInputStream in = new ObjectInputStream(bis)) {
            return in.readObject();
        }
    }

}
