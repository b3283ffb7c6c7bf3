package cz.rentalio.dogtrace.gps.settings;

import com.google.gson.Gson;

/**
 * Deep copies through a JSON round trip; the copy has the runtime class of the source.
 */
public class JavaJsonClone {
    @SuppressWarnings("unchecked")
    public static <T> T clone(T source) {
        Gson gson = new Gson();
        return (T) gson.fromJson(gson.toJson(source), source.getClass());
    }
}
