// Stand-in for the platform's query filter: a condition with an and/or chain, evaluated in memory.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.Values;

/**
 * property cp value, e.g. ("supplier.bizpartner", "in", ids). and()/or() append to this filter and
 * return it; the chain is read left to right, so a.or(b).and(c) is (a or b) and c.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Link> chain = new ArrayList<>();

    private record Link(boolean or, QFilter filter) {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        chain.add(new Link(false, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new Link(true, filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Evaluates this filter and its chain against the object (internal). */
    public boolean matches(DynamicObject obj) {
        boolean result = test(obj);
        for (Link link : chain) {
            result = link.or() ? result || link.filter().matches(obj) : result && link.filter().matches(obj);
        }
        return result;
    }

    /** True when any value the path reaches (one per entry row) meets the condition. */
    private boolean test(DynamicObject obj) {
        List<Object> found = new ArrayList<>();
        collect(obj, property.split("\\."), 0, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        for (Object v : found) {
            if (test(v)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object cur, String[] path, int i, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                collect(row, path, i, out);
            }
        } else if (i == path.length) {
            if (cur instanceof DynamicObject) {
                DynamicObject obj = (DynamicObject) cur;
                // a multi-basedata row stands for the record it references
                Object ref = obj.getDynamicObjectType().getProperty("fbasedataid") != null ? obj.get("fbasedataid") : obj;
                out.add(ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref);
            } else {
                out.add(cur);
            }
        } else if (cur instanceof DynamicObject) {
            collect(((DynamicObject) cur).get(path[i]), path, i + 1, out);
        }
    }

    private boolean test(Object v) {
        switch (cp) {
            case "=":
                return v != null && value != null && Values.compare(v, value) == 0;
            case "!=":
                return value == null ? v != null : v == null || Values.compare(v, value) != 0;
            case ">":
                return v != null && value != null && Values.compare(v, value) > 0;
            case "in":
                return in(v);
            case "like":
                return v != null && like(Values.toText(v));
            default:
                // Only =, !=, >, in and like are evaluated in this stub; any other operator the
                // platform's QCP offers, such as <, >=, not in or is null, throws
                // IllegalArgumentException here, whereas the platform turns each of them into a
                // query condition.
                throw new IllegalArgumentException("unknown filter operator: " + cp);
        }
    }

    private boolean in(Object v) {
        if (v == null) {
            return false;
        }
        for (Object item : items(value)) {
            if (item != null && Values.compare(v, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> items(Object v) {
        List<Object> items = new ArrayList<>();
        if (v instanceof Collection) {
            items.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                items.add(Array.get(v, i));
            }
        } else {
            items.add(v);
        }
        return items;
    }

    /** SQL like: % any run, _ one character. */
    private boolean like(String text) {
        StringBuilder regex = new StringBuilder();
        for (char c : Values.toText(value).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return text.matches(regex.toString());
    }

    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(JSON.parseObject(text));
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("c", cp);
        map.put("v", encode(value));
        List<Object> links = new ArrayList<>();
        for (Link link : chain) {
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("o", link.or() ? "or" : "and");
            l.put("f", link.filter().toMap());
            links.add(l);
        }
        map.put("n", links);
        return map;
    }

    private static Object encode(Object v) {
        if (v instanceof Date) {
            Map<String, Object> date = new LinkedHashMap<>();
            date.put("date", ((Date) v).getTime());
            return date;
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Collection || v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (Object item : items(v)) {
                list.add(encode(item));
            }
            return list;
        }
        return v;
    }

    private static Object decode(Object v) {
        if (v instanceof JSONObject) {
            return new Date(((JSONObject) v).getLongValue("date"));
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : (JSONArray) v) {
                list.add(decode(item));
            }
            return list;
        }
        return v;
    }

    private static QFilter fromMap(JSONObject map) {
        QFilter filter = new QFilter(map.getString("p"), map.getString("c"), decode(map.get("v")));
        JSONArray links = map.getJSONArray("n");
        for (int i = 0; links != null && i < links.size(); i++) {
            JSONObject link = links.getJSONObject(i);
            QFilter next = fromMap(link.getJSONObject("f"));
            if ("or".equals(link.getString("o"))) {
                filter.or(next);
            } else {
                filter.and(next);
            }
        }
        return filter;
    }
}
