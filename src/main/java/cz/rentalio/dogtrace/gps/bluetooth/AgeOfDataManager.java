/*
 * Counts, per device id, the seconds since that device's data was last reported. update stores the
 * reported age for an id, a timer thread adds one to every stored age each second, and getTime
 * reads the current count. All three synchronize on the manager, so ticks never interleave with
 * list changes; for example update(7, 5) followed by three ticks makes getTime(7) return 8.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AgeOfDataManager {

    private ArrayList<CollarDataAge> data = new ArrayList<>();
    private final Timer timer = new Timer();

    AgeOfDataManager() {
        // The first tick runs one second after construction and then every second for as long as
        // the timer lives.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (AgeOfDataManager.this) {
                    for (CollarDataAge age : data) {
                        age.addSecond();
                    }
                }
            }
        }, 1000, 1000);
    }

    public synchronized void update(int deviceId, int age) {
        // A reported age of 1 is stored as 0.
        if (age == 1) age = 0;
        for (CollarDataAge data : data) {
            if (deviceId == data.getId()) {
                data.setAge(age);
                return;
            }
        }
        // An unknown id gets a new entry; an id never updated reads as 0 in getTime.
        data.add(new CollarDataAge(deviceId, age));
    }

    public synchronized int getTime(int id) {
        for (CollarDataAge data : data) {
            if (id == data.getId()) return data.getAge();
        }
        return 0;
    }

    private class CollarDataAge {
        private int id;
        private int age;

        CollarDataAge(int id, int age) {
            this.id = id;
            this.age = age;
        }

        public int getId() {
            return  id;
        }

        int getAge() {
            return age;
        }

        void setAge(int age) {
            this.age = age;
        }

        public void addSecond() {
            age++;
        }
    }
}
