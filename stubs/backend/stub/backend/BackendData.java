// Stand-in for the databases behind the app's servers: loads the data files under /backend/ on
// the class path (catalogue, fault codes, areas and places, insurance rates, devices with their
// trips, violations) and works out what a trip's points give (mileage, durations, speeds,
// driving events), with "day" offsets counted from the day the stand-in starts.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BackendData {

    static class Catalogue { List<Brand> brands; }
    static class Brand { String name, py, img; List<Factory> factories; }
    static class Factory { String name; List<Series> series; }
    static class Series { String name; List<Model> models; }
    static class Model {
        String id, sale, model, year, disp, fuel, label, cost, power, gear;
        int seats;
        double price;
        transient Brand brand;
        transient Factory factory;
        transient Series series;
    }

    static class Fault { String summary, knowledge; }

    static class Areas { List<Province> provinces; List<Place> places; }
    static class Province { long code; String name, py; List<City> cities; }
    static class City {
        long code;
        String name, py;
        double lng, lat;
        boolean insurable;
        Weather weather;
        transient Province province;
    }
    static class Weather { String weather, description; int day, xc; }
    static class Place {
        String id, name, district, street, open, close;
        long city;
        double lng, lat;
        boolean business;
        float star;
    }

    static class Insurance {
        Map<String, Double> compel;
        double[][] tax;
        List<Coverage> coverages;
        List<Map<String, Object>> groups;
        List<Clause> clauses;
    }
    static class Coverage {
        String code, name, kind, parent, price, glass;
        boolean nd;
        double base, rate, rate_imported;
        List<Double> amounts, premiums;
    }
    static class Clause { String kind, name, text; }

    static class Devices { double fuel_price; List<Device> devices; }
    static class Device {
        String sn, hw_id, type, state, insurance_order;
        int voltage, water_temp;
        Integer insured_from_day;
        double[] parked;
        List<DeviceFault> faults;
        List<Trip> trips;
    }
    static class DeviceFault { String dtc; int day; boolean cleaned; }
    static class Trip {
        String id, start, end;
        int day;
        double fuel;
        double[][] points;
        transient LocalDateTime begin, stop;
        transient int mileage, duration, driving, top, accelerations, brakes, turns, overspeeds;

        /** Works out the trip's times and figures from its points. */
        void settle(LocalDate today) {
            begin = today.plusDays(day).atTime(LocalTime.parse(start));
            stop = today.plusDays(day).atTime(LocalTime.parse(end));
            if (stop.isBefore(begin)) stop = stop.plusDays(1);
            duration = (int) Duration.between(begin, stop).getSeconds();
            double meters = 0;
            int moving = 0;
            for (int i = 0; i < points.length; i++) {
                double[] p = points[i];
                if (i > 0) meters += distance(points[i - 1][0], points[i - 1][1], p[0], p[1]);
                int speed = (int) p[2];
                top = Math.max(top, speed);
                if (speed > 0) moving++;
                if (speed > 120) overspeeds++;
                int type = p.length > 3 ? (int) p[3] : 0;
                if (type == 1) accelerations++;
                else if (type == 2) brakes++;
                else if (type == 4) turns++;
            }
            mileage = (int) Math.round(meters);
            driving = points.length == 0 ? 0 : duration * moving / points.length;
        }
    }

    static class Violation {
        int record_id, money, points, cleaned, day;
        String code, province, city, area, reason, kind_name, kind_desc, time;
    }

    final List<Brand> brands;
    final List<Model> models = new ArrayList<>();
    final Map<String, Fault> faults;
    final Areas areas;
    final List<City> cities = new ArrayList<>();
    final Insurance insurance;
    final Devices devices;
    final Map<String, List<Violation>> violations;

    BackendData(LocalDate today) {
        Gson gson = new Gson();
        brands = BackendData.<Catalogue>read(gson, "catalogue.json", Catalogue.class).brands;
        for (Brand b : brands)
            for (Factory f : b.factories)
                for (Series s : f.series)
                    for (Model m : s.models) {
                        m.brand = b;
                        m.factory = f;
                        m.series = s;
                        models.add(m);
                    }
        faults = read(gson, "faults.json", new TypeToken<LinkedHashMap<String, Fault>>() { }.getType());
        areas = read(gson, "areas.json", Areas.class);
        for (Province p : areas.provinces)
            for (City c : p.cities) {
                c.province = p;
                cities.add(c);
            }
        insurance = read(gson, "insurance.json", Insurance.class);
        devices = read(gson, "devices.json", Devices.class);
        for (Device d : devices.devices)
            for (Trip t : d.trips) t.settle(today);
        violations = read(gson, "violations.json", new TypeToken<LinkedHashMap<String, List<Violation>>>() { }.getType());
    }

    private static <T> T read(Gson gson, String name, Type type) {
        try (Reader in = new InputStreamReader(BackendData.class.getResourceAsStream("/backend/" + name),
                StandardCharsets.UTF_8)) {
            return gson.fromJson(in, type);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backend/" + name, e);
        }
    }

    Model model(String id) {
        for (Model m : models) if (m.id.equals(id)) return m;
        return null;
    }

    Brand brand(String name) {
        for (Brand b : brands) if (b.name.equals(name)) return b;
        return null;
    }

    City city(long code) {
        for (City c : cities) if (c.code == code) return c;
        return null;
    }

    /** The city nearest the point; without a fix (0, 0) the first city. */
    City nearestCity(double lng, double lat) {
        City best = cities.get(0);
        if (lng == 0 && lat == 0) return best;
        for (City c : cities)
            if (distance(lng, lat, c.lng, c.lat) < distance(lng, lat, best.lng, best.lat)) best = c;
        return best;
    }

    Device device(String sn) {
        for (Device d : devices.devices) if (d.sn.equals(sn)) return d;
        return null;
    }

    Coverage coverage(String code) {
        for (Coverage c : insurance.coverages) if (c.code.equals(code)) return c;
        return null;
    }

    /** Great-circle distance in metres. */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
