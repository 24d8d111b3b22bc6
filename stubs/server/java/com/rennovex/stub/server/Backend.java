/*
 * State and API of the backend stand-in (see BackendServer): users, sessions, verification codes, cars,
 * fuel logs, maintenance records, custom reminders and uploads in memory, plus the reference data of
 * server-data.json. Every reply is a JSON object with status_code and custmsg.
 */
package com.rennovex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public final class Backend {
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    /** Reference-table routes: path -> {reply key (= key in the data file), table name in getLoginUpdateData, "key" if a licenseKey is required}. */
    private static final Map<String, String[]> TABLES = new HashMap<>();

    static {
        table("/Check/getCarFaultCode", "getCarFaultCode", "CarErrorCode_cec", "key");
        table("/Check/getCarCheckList", "getCarCheckList", "CheckList_cli", "key");
        table("/Check/getCarCheckListDtl", "getCarCheckListDtl", "CheckListDetail_cld", "key");
        table("/Check/getCarCheckListDtlSco", "getCarCheckListDtlSco", "CheckListDtlSco_cls", "key");
        table("/Check/getCarChkScoLev", "getCarChkScoLev", "CarChkScoLev_ccs", "key");
        table("/Check/downSystemPar", "downSystemPar", "Sysparam_syp", "key");
        table("/Check/downCarSysType", "downCarSysType", "CarSystem_cst", "key");
        table("/Check/getComdSupSepSort", "ComdSupSepSortList", "ComdSupSepSort_css", "");
        table("/Check/getComdSupSepCar", "ComdSupSepCarList", "ComdSupSepCar_csc", "");
        table("/Check/getComdSupSepPram", "ComdSupSepPramList", "ComdSupSepPram_csp", "");
        table("/Check/getComdSupSepParmErr", "ComdSupSepParmErrList", "ComdSupSepParmErr_cpe", "");
        table("/Check/synCountryWide", "citylist", "CountryWide_cwd", "");
        table("/Car/getCarMainList", "getCarMainList", "", "key");
        table("/Car/getCarModelMainList", "getCarModelMainList", "", "key");
    }

    private static void table(String path, String key, String tableName, String auth) {
        TABLES.put(path, new String[]{key, tableName, auth});
    }

    private static final String[] OIL_KEYS = {"LinkID", "CarID", "LastRcdDt", "Price", "SumVal", "GasVal", "SumMileage", "BefGasVal", "Rmk", "sType"};
    private static final String[] RECORD_KEYS = {"LinkID", "CarID", "MainDt", "MainMileage", "MainPrice", "Rmk"};
    private static final String[] DETAIL_KEYS = {"cmlID", "MainPrice", "Rmk"};
    private static final String[] REMINDER_KEYS = {"CarID", "CmlID", "FMainByM", "fMainByT", "TMainByM", "tMainByT", "MainMileage", "mainTime",
            "price", "Status", "linkID", "cdmID", "cdm_iUpVersion", "rmk", "sugType"};

    private static final class User {
        int id;
        String account, phone, password, question, answer, username, email;
        int sex;
    }

    private static final class Car {
        int owner;
        long readMileDt = -1;
        final JsonObject json = new JsonObject();
    }

    /** Carries a finished reply out of a handler (no session, unknown car...). */
    private static final class Reply extends RuntimeException {
        final JsonObject json;

        Reply(int code, String msg) {
            super(msg, null, false, false);
            json = result(code, msg);
        }
    }

    private final JsonObject data;
    private final String apiBase;
    private final String downBase;
    private final Random random = new Random();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> pendingLogins = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<Long, Car> cars = new LinkedHashMap<>();
    private final Map<String, JsonObject> oils = new LinkedHashMap<>();
    private final Map<String, JsonObject> records = new LinkedHashMap<>();
    private final Map<String, JsonObject> reminders = new LinkedHashMap<>();
    private final Set<String> deletedOils = new HashSet<>();
    private final Set<String> deletedRecords = new HashSet<>();
    private final Set<String> deletedReminders = new HashSet<>();
    /** Append-only logs: feedback, detection results (ValCarCheckBody), driving data (upCarCheckData). */
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> checkResults = new ArrayList<>();
    public final List<JsonObject> carData = new ArrayList<>();
    /** The key the served app packages are signed with: TestKeys.RELEASE, or another the app's maker does not hold. */
    public String appSigner = TestKeys.RELEASE;
    private int nextUserId = 1;
    private long nextCarId = 1;

    Backend(JsonObject data, int port, int downloadPort) {
        this.data = data;
        apiBase = "http://api.example:" + port + "/OBDS";
        downBase = "http://api.carservice.example:" + downloadPort;
    }

    synchronized JsonObject handle(String route, String body) {
        JsonObject req;
        try {
            JsonElement e = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseReader(new StringReader(body));
            req = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return result(0, "请求格式错误");
        }
        try {
            String[] table = TABLES.get(route);
            return table != null ? referenceTable(route, table, req) : call(route, req);
        } catch (Reply r) {
            return r.json;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return result(0, "服务器错误");
        }
    }

    private JsonObject call(String route, JsonObject req) {
        switch (route) {
            case "/HUser/Login": return login(req);
            case "/HUser/AgainLogin": return againLogin(req);
            case "/HUser/Register": return register(req);
            case "/HUser/SendVerificationCode": return sendVerificationCode(req);
            case "/HUser/ResetPwd": return resetPwd(req);
            case "/HUser/verifyQues": {
                User u = knownUser(str(req, "account", "phone"));
                return answerMatches(u, req) ? result(1, "验证成功") : result(0, "安全问题或答案错误");
            }
            case "/HUser/ResetverifyQues": {
                User u = knownUser(str(req, "account", "phone"));
                checkPassword(u, str(req, "password"));
                u.question = str(req, "question");
                u.answer = str(req, "answer");
                return result(1, "设置成功");
            }
            case "/HUser/ModPwd": {
                User u = users.get(session(req));
                checkPassword(u, str(req, "OldPwd"));
                String pwd = str(req, "NewPwd");
                if (pwd == null) {
                    return result(0, "新密码不能为空");
                }
                u.password = pwd;
                return result(1, "密码修改成功");
            }
            case "/HUser/Logout":
                session(req);
                sessions.remove(str(req, "licenseKey"));
                return result(1, "注销成功");
            case "/HUser/getUserInfo": return userInfo(users.get(session(req)));
            case "/HUser/Modify": {
                User u = users.get(session(req));
                u.username = str(req, "username");
                Long sex = num(req, "sex");
                u.sex = sex == null ? u.sex : sex.intValue();
                if (str(req, "email") != null) {
                    u.email = str(req, "email");
                }
                return result(1, "修改成功");
            }
            case "/HUser/UserFeedback": {
                String content = str(req, "Content");
                if (content == null) {
                    return result(0, "反馈内容不能为空");
                }
                JsonObject row = new JsonObject();
                row.addProperty("UserID", num(req, "UserID"));
                row.addProperty("Content", content);
                row.addProperty("time", System.currentTimeMillis());
                feedback.add(row);
                return result(1, "提交成功");
            }
            case "/HUser/GetAppRegAgree": {
                JsonObject r = result(1, "");
                r.addProperty("AgreementLink", apiBase + "/static/agreement.html");
                return r;
            }
            case "/HUser/getUserCars": return userCars(session(req));
            case "/Car/addHAppCar": return addCar(req);
            case "/Car/UpCarInfo": return updateCar(req);
            case "/Car/removeHAppCar": return removeCars(req);
            case "/Car/getCarBrand": return brands(req);
            case "/Car/getCarSet": return carSets(req);
            case "/Car/getCarModel": return carModels(req);
            case "/oil/getprice":
            case "/oil/getAllPrice": return oilPrice(route, req);
            case "/Fuel/UploadRefuelLog":
                for (JsonObject o : objects(req, "Refuellist")) {
                    String id = idStr(get(o, "LinkID"));
                    if (id != null && !deletedOils.contains(id)) {
                        oils.put(id, copy(o, OIL_KEYS, oils.get(id)));
                    }
                }
                return result(1, "上传成功");
            case "/Fuel/DownloadRefuelLog": return download(req, oils, deletedOils, "refuellist", "DeleteId", "id");
            case "/Fuel/DeleteRefuelLog":
                tombstone(ids(req, "Locallog"), oils, deletedOils);
                return result(1, "删除成功");
            case "/Car/UploadCarMainLog": return uploadRecords(req);
            case "/Car/DownloadCarMainLog": return download(req, records, deletedRecords, "mainloglist", "DeleteId", "id");
            case "/Car/DeleteCarMainLog":
                tombstone(ids(req, "Locallog"), records, deletedRecords);
                return result(1, "删除成功");
            case "/Car/UploadCarDefMainRem": return uploadReminders(req);
            case "/Car/DownCarDefMainRem": return download(req, reminders, deletedReminders, "mainloglist", "MainDelList", "linkID");
            case "/Check/getLoginUpdateData": return updatedTables(req);
            case "/Check/ValCarCheckBody":
            case "/Check/upCarCheckData": {
                JsonObject row = req.deepCopy();
                row.remove("licenseKey");
                row.addProperty("userId", session(req));
                if (route.endsWith("upCarCheckData") && str(req, "cliData") != null) {
                    // the app sends its list of driving-data rows GZIP-compressed and Base64-encoded (ZipHelper)
                    try {
                        row.add("cliData", JsonParser.parseString(gunzip(str(req, "cliData"))));
                    } catch (IOException | RuntimeException e) {
                        return result(0, "数据格式错误");
                    }
                }
                (route.endsWith("ValCarCheckBody") ? checkResults : carData).add(row);
                return result(1, "上传成功");
            }
            case "/Check/getCurWeather": return weather(req);
            case "/Update/downAppSoft": return appVersions(req);
            case "/Update/downOBDFirmWaret": return firmware(req);
            default: return result(0, "未知接口");
        }
    }

    // ---------------------------------------------------------------- users and sessions

    private JsonObject login(JsonObject req) {
        User u = knownUser(str(req, "account", "phone"));
        checkPassword(u, str(req, "password"));
        String key = UUID.randomUUID().toString().replace("-", "");
        if (sessions.containsValue(u.id)) {
            // already signed in elsewhere: the app asks the user, then finishes with AgainLogin
            pendingLogins.put(key, u.id);
            return loggedIn(8, "该账号已在别处登录", u, key);
        }
        sessions.put(key, u.id);
        return loggedIn(1, "登录成功", u, key);
    }

    private JsonObject againLogin(JsonObject req) {
        User u = knownUser(str(req, "phone", "account"));
        checkPassword(u, str(req, "password"));
        String key = str(req, "licenseKey");
        if (key == null || !Integer.valueOf(u.id).equals(pendingLogins.get(key))) {
            return result(0, "登录已失效，请重新登录");
        }
        pendingLogins.remove(key);
        sessions.values().removeIf(id -> id == u.id);
        sessions.put(key, u.id);
        return loggedIn(1, "登录成功", u, key);
    }

    private JsonObject register(JsonObject req) {
        String account = str(req, "account");
        String phone = str(req, "phone");
        String password = str(req, "password");
        if (password == null || (account == null && phone == null)) {
            return result(0, "注册信息不完整");
        }
        if (findUser(account) != null || findUser(phone) != null) {
            return result(4, "用户已存在");
        }
        if (account == null && !checkCode(phone, 0, str(req, "verificationCode"))) {
            return result(3, "验证码错误");
        }
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.phone = phone;
        u.password = password;
        u.question = str(req, "question");
        u.answer = str(req, "answer");
        users.put(u.id, u);
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u.id);
        return loggedIn(1, "注册成功", u, key);
    }

    private JsonObject sendVerificationCode(JsonObject req) {
        String phone = str(req, "phone");
        Long type = num(req, "SendType");
        int sendType = type == null ? 0 : type.intValue();
        if (phone == null) {
            return result(0, "手机号不能为空");
        }
        if (sendType == 0 && findUser(phone) != null) {
            return result(4, "该手机号已注册");
        }
        if (sendType != 0 && findUser(phone) == null) {
            return result(5, "用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + sendType, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME)});
        System.out.println("[server] SMS to " + phone + ": 您的验证码是" + code + "，10分钟内有效");
        JsonObject r = result(1, "验证码已发送");
        r.addProperty("verificationCode", "验证码:" + code);
        return r;
    }

    private JsonObject resetPwd(JsonObject req) {
        String pwd = str(req, "NewPwd");
        Long type = num(req, "type");
        User u;
        if (type != null && type == 1) {
            u = knownUser(str(req, "account", "phone"));
            if (!answerMatches(u, req)) {
                return result(0, "安全问题或答案错误");
            }
        } else {
            String phone = str(req, "phone");
            u = knownUser(phone);
            if (!checkCode(phone, 2, str(req, "verificationCode"))) {
                return result(3, "验证码错误");
            }
        }
        if (pwd == null) {
            return result(0, "新密码不能为空");
        }
        u.password = pwd;
        return result(1, "密码重置成功");
    }

    private JsonObject userInfo(User u) {
        JsonObject r = result(1, "");
        r.addProperty("username", u.username == null ? "" : u.username);
        r.addProperty("account", u.account);
        r.addProperty("phone", u.phone);
        r.addProperty("email", u.email);
        r.addProperty("sex", u.sex);
        return r;
    }

    private static JsonObject loggedIn(int code, String msg, User u, String key) {
        JsonObject r = result(code, msg);
        r.addProperty("UserID", String.valueOf(u.id));
        r.addProperty("licenseKey", key);
        r.addProperty("question", u.question == null ? "" : u.question);
        return r;
    }

    /** The user of the request's live licenseKey: 11 without a key, 9 for a dead one. */
    private int session(JsonObject req) {
        String key = str(req, "licenseKey");
        if (key == null) {
            throw new Reply(11, "未登录");
        }
        Integer id = sessions.get(key);
        if (id == null) {
            throw new Reply(9, "用户登录超时或已在别处登录!");
        }
        Long asked = num(req, "UserID");
        if (asked != null && asked != 0 && asked != id.longValue()) {
            throw new Reply(11, "无权限");
        }
        return id;
    }

    private User findUser(String login) {
        for (User u : users.values()) {
            if (login != null && (login.equals(u.account) || login.equals(u.phone))) {
                return u;
            }
        }
        return null;
    }

    private User knownUser(String login) {
        User u = findUser(login);
        if (u == null) {
            throw new Reply(5, "用户不存在");
        }
        return u;
    }

    private static void checkPassword(User u, String password) {
        if (!u.password.equals(password)) {
            throw new Reply(2, "密码错误");
        }
    }

    private static boolean answerMatches(User u, JsonObject req) {
        return u.question != null && u.question.equals(str(req, "question"))
                && u.answer != null && u.answer.equals(str(req, "answer"));
    }

    private boolean checkCode(String phone, int sendType, String code) {
        String[] issued = codes.get(phone + "/" + sendType);
        if (issued == null || code == null || !issued[0].equals(code.trim())
                || System.currentTimeMillis() > Long.parseLong(issued[1])) {
            return false;
        }
        codes.remove(phone + "/" + sendType);
        return true;
    }

    // ---------------------------------------------------------------- cars and catalogue

    private JsonObject userCars(int userId) {
        JsonArray list = new JsonArray();
        for (Car c : cars.values()) {
            if (c.owner == userId) {
                list.add(c.json.deepCopy());
            }
        }
        if (list.size() == 0) {
            return result(12, "无数据");
        }
        JsonObject r = result(1, "");
        r.add("cars", list);
        return r;
    }

    private JsonObject addCar(JsonObject req) {
        int userId = session(req);
        Long camId = num(req, "camId");
        JsonObject[] model = camId == null ? null : model(camId);
        String carNum = str(req, "carNum");
        if (model == null || carNum == null) {
            return result(0, "请选择车型并填写车牌号");
        }
        for (Car c : cars.values()) {
            if (carNum.equalsIgnoreCase(c.json.get("carNum").getAsString())) {
                return result(7, "车牌号已存在");
            }
        }
        Car car = new Car();
        car.owner = userId;
        long carId = nextCarId++;
        Long mileage = num(req, "StarMileage", "Mileage", "CurtMileage");
        Double oilVal = dbl(req, "OilVal");
        JsonObject j = car.json;
        j.addProperty("carId", carId);
        j.addProperty("carNum", carNum);
        j.addProperty("CarName", model[1].get("SetName").getAsString() + " " + model[2].get("ModelName").getAsString());
        j.addProperty("camId", camId);
        j.addProperty("vin", orEmpty(str(req, "vin")));
        j.addProperty("engineID", orEmpty(str(req, "engineID")));
        j.addProperty("OilVal", oilVal != null && oilVal > 0 ? oilVal : Double.parseDouble(model[2].get("OilVal").getAsString()));
        j.addProperty("StarMileage", mileage == null ? 0 : mileage);
        j.addProperty("CurtMileage", mileage == null ? 0 : mileage);
        j.addProperty("OBDMieage", 0);
        j.addProperty("IsSupTolMile", 0);
        j.addProperty("OBDSeq", orEmpty(str(req, "OBDSeq")));
        j.addProperty("obdKey", data.get("obdKey").getAsString());
        j.addProperty("CarBrandName", model[0].get("BrandName").getAsString());
        j.addProperty("CarSetName", model[1].get("SetName").getAsString());
        j.addProperty("CarTypeName", model[2].get("ModelName").getAsString());
        j.addProperty("GasType", Integer.parseInt(model[2].get("GasType").getAsString()));
        j.addProperty("CssID", model[1].get("CssID").getAsInt());
        j.addProperty("BrandIcon", downBase + model[0].get("BrandIcon").getAsString());
        boolean first = userCars(userId).get("status_code").getAsInt() != 1;
        cars.put(carId, car);
        j.addProperty("IsDefault", 0);
        // the phone's own pick (its CARDEFAULT column); it takes IsDefault when it has none, so send 0
        j.addProperty("carDefault", 0);
        Long isDefault = num(req, "IsDefault", "isDef");
        if (first || (isDefault != null && isDefault == 1)) {
            makeDefault(car);
        }
        JsonObject r = result(1, "添加成功");
        r.addProperty("autoID", carId);
        r.addProperty("obdKey", j.get("obdKey").getAsString());
        return r;
    }

    private JsonObject updateCar(JsonObject req) {
        Long carId = num(req, "CarID");
        Car car = carId == null ? null : cars.get(carId);
        if (car == null) {
            return result(6, "车辆不存在");
        }
        Long curt = num(req, "CurtMileage", "CurtTolMile");
        if (curt != null && curt >= 0) {
            car.json.addProperty("CurtMileage", curt);
        }
        Long read = num(req, "ReadMileDt", "ReadMileDate");
        if (read != null && read >= 0) {
            car.readMileDt = read;
        }
        Long obd = num(req, "OBDMieage", "OBDMile");
        if (obd != null && obd >= 0) {
            car.json.addProperty("OBDMieage", obd);
        }
        if (str(req, "OBDSeq") != null) {
            car.json.addProperty("OBDSeq", str(req, "OBDSeq"));
        }
        if (str(req, "vin") != null) {
            car.json.addProperty("vin", str(req, "vin"));
        }
        Long isDefault = num(req, "IsDefault");
        if (isDefault != null && isDefault == 1) {
            makeDefault(car);
        }
        return result(1, "修改成功");
    }

    private JsonObject removeCars(JsonObject req) {
        int userId = session(req);
        String ids = str(req, "CarID", "CarIDs", "carIds");
        List<Long> gone = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            Car car = id.trim().matches("\\d+") ? cars.get(Long.valueOf(id.trim())) : null;
            if (car == null || car.owner != userId) {
                return result(6, "车辆不存在");
            }
            gone.add(Long.valueOf(id.trim()));
        }
        if (gone.isEmpty()) {
            return result(0, "请选择车辆");
        }
        for (Long id : gone) {
            cars.remove(id);
            String carId = String.valueOf(id);
            oils.values().removeIf(o -> carId.equals(idStr(get(o, "CarID"))));
            records.values().removeIf(o -> carId.equals(idStr(get(o, "CarID"))));
            reminders.values().removeIf(o -> carId.equals(idStr(get(o, "CarID"))));
        }
        Car first = null;
        for (Car c : cars.values()) {
            if (c.owner == userId) {
                if (c.json.get("IsDefault").getAsInt() == 1) {
                    return result(1, "删除成功");
                }
                first = first == null ? c : first;
            }
        }
        if (first != null) {
            makeDefault(first);
        }
        return result(1, "删除成功");
    }

    /** Exactly one default car per user. */
    private void makeDefault(Car car) {
        for (Car c : cars.values()) {
            if (c.owner == car.owner) {
                c.json.addProperty("IsDefault", c == car ? 1 : 0);
            }
        }
    }

    /** {brand, set, model} of a model id, or null. */
    private JsonObject[] model(long camId) {
        for (JsonElement b : data.getAsJsonArray("brands")) {
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("sets")) {
                for (JsonElement m : s.getAsJsonObject().getAsJsonArray("models")) {
                    if (m.getAsJsonObject().get("ModelId").getAsLong() == camId) {
                        return new JsonObject[]{b.getAsJsonObject(), s.getAsJsonObject(), m.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    private JsonObject brands(JsonObject req) {
        session(req);
        JsonArray list = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("brands")) {
            JsonObject row = copy(b.getAsJsonObject(), new String[]{"BrandId", "BrandName"}, null);
            row.addProperty("BrandIcon", downBase + b.getAsJsonObject().get("BrandIcon").getAsString());
            list.add(row);
        }
        JsonObject brand = new JsonObject();
        brand.addProperty("BrandVer", 1);
        brand.add("Brand", list);
        JsonObject r = result(1, "");
        r.add("getCarBrand", brand);
        return r;
    }

    private JsonObject carSets(JsonObject req) {
        session(req);
        Long brandId = num(req, "BrandId", "brandId");
        for (JsonElement b : data.getAsJsonArray("brands")) {
            if (brandId != null && b.getAsJsonObject().get("BrandId").getAsLong() == brandId) {
                JsonArray list = new JsonArray();
                for (JsonElement s : b.getAsJsonObject().getAsJsonArray("sets")) {
                    list.add(copy(s.getAsJsonObject(), new String[]{"SetId", "SetName"}, null));
                }
                JsonObject set = new JsonObject();
                set.addProperty("SetVer", 1);
                set.add("SET", list);
                JsonObject r = result(1, "");
                r.add("Get_CarSet", set);
                return r;
            }
        }
        return result(12, "无数据");
    }

    private JsonObject carModels(JsonObject req) {
        session(req);
        Long setId = num(req, "SetId", "setId");
        for (JsonElement b : data.getAsJsonArray("brands")) {
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("sets")) {
                if (setId != null && s.getAsJsonObject().get("SetId").getAsLong() == setId) {
                    JsonArray list = new JsonArray();
                    for (JsonElement m : s.getAsJsonObject().getAsJsonArray("models")) {
                        list.add(m.deepCopy());
                    }
                    JsonObject model = new JsonObject();
                    model.addProperty("ModelVer", 1);
                    model.add("Model", list);
                    JsonObject r = result(1, "");
                    r.add("Get_CarModel", model);
                    return r;
                }
            }
        }
        return result(12, "无数据");
    }

    // ---------------------------------------------------------------- oil prices, weather, releases

    private JsonObject oilPrice(String route, JsonObject req) {
        session(req);
        // prices are kept per province: walk up from the city code
        JsonObject area = null;
        String code = str(req, "cityCode");
        for (JsonElement e : data.getAsJsonArray("citylist")) {
            if (e.getAsJsonObject().get("cwd_cCode").getAsString().equals(code)) {
                area = e.getAsJsonObject();
            }
        }
        while (area != null && area.get("cwd_iLevel").getAsInt() > 0) {
            long parent = area.get("cwd_iParentID").getAsLong();
            area = null;
            for (JsonElement e : data.getAsJsonArray("citylist")) {
                if (e.getAsJsonObject().get("cwd_autoID").getAsLong() == parent) {
                    area = e.getAsJsonObject();
                }
            }
        }
        JsonArray prices = area == null ? null : data.getAsJsonObject("oilPrices").getAsJsonArray(area.get("cwd_cCode").getAsString());
        if (prices == null) {
            return result(12, "无数据");
        }
        JsonObject r = result(1, "");
        if (route.endsWith("getprice")) {
            Long type = num(req, "Oiltype");
            if (type == null || type < 0 || type >= prices.size()) {
                return result(12, "无数据");
            }
            r.addProperty("price", prices.get(type.intValue()).getAsDouble());
            return r;
        }
        JsonArray all = new JsonArray();
        for (int i = 0; i < prices.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("oiltype", String.valueOf(i));
            o.addProperty("price", String.format("%.2f", prices.get(i).getAsDouble()));
            all.add(o);
        }
        r.add("priceAll", all);
        return r;
    }

    private JsonObject weather(JsonObject req) {
        String city = str(req, "LinkwebId");
        JsonObject w = city == null ? null : data.getAsJsonObject("weather").getAsJsonObject(city);
        if (w == null) {
            return result(12, "无数据");
        }
        JsonObject info = w.deepCopy();
        info.addProperty("img1", apiBase + "/static/weather/c" + w.get("img1").getAsString() + ".gif");
        JsonObject r = result(1, "");
        r.add("weatherinfo", info);
        return r;
    }

    private JsonObject appVersions(JsonObject req) {
        long current = digits(str(req, "AppVer"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("downAppSoft")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (digits(v.get("SAU_CAPPVER").getAsString()) > current) {
                v.remove("size");
                v.addProperty("SAU_CFILEPATH", downBase + "/app/" + v.get("SAU_AUTOID").getAsLong() + ".apk");
                list.add(v);
            }
        }
        JsonObject r = result(1, "");
        r.add("downAppSoft", list);
        return r;
    }

    private JsonObject firmware(JsonObject req) {
        long current = digits(str(req, "FWVer"));
        Long carId = num(req, "CarID");
        Car car = carId == null ? null : cars.get(carId);
        JsonObject newest = null;
        for (JsonElement e : data.getAsJsonArray("downOBDFirmWaret")) {
            long version = digits(e.getAsJsonObject().get("OFW_COBDFWVER").getAsString());
            if (version > current && (newest == null || version > digits(newest.get("OFW_COBDFWVER").getAsString()))) {
                newest = e.getAsJsonObject();
            }
        }
        if (newest == null) {
            return result(12, "无数据");
        }
        JsonObject f = newest.deepCopy();
        f.remove("size");
        f.addProperty("OFW_CFILEPATH", downBase + "/fw/" + f.get("OFW_AUTOID").getAsLong() + ".bin");
        if (car != null) {
            f.addProperty("CAB_CCHNNAME", car.json.get("CarBrandName").getAsString());
            f.addProperty("CAS_CCHNNAME", car.json.get("CarSetName").getAsString());
            f.addProperty("CAM_CCHNNAME", car.json.get("CarTypeName").getAsString());
        }
        JsonArray list = new JsonArray();
        list.add(f);
        JsonObject r = result(1, "");
        r.add("downOBDFirmWaret", list);
        return r;
    }

    /**
     * Files of the download host: /fw/<id>.bin, generated from the release's id and size, and /app/<id>.apk, the
     * app's package (TestKeys.APP_PACKAGE) signed with the key appSigner names, and the brands' logos (brandLogo).
     */
    synchronized byte[] download(String path) throws IOException {
        Matcher m = Pattern.compile("/(fw|app)/(\\d+)\\.(bin|apk)").matcher(path);
        if (!m.matches()) {
            return brandLogo(path);
        }
        String table = m.group(1).equals("fw") ? "downOBDFirmWaret" : "downAppSoft";
        String idKey = m.group(1).equals("fw") ? "OFW_AUTOID" : "SAU_AUTOID";
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(idKey).getAsString().equals(m.group(2))) {
                if (table.equals("downAppSoft")) {
                    return TestKeys.sign(new File(TestKeys.APP_PACKAGE), appSigner);
                }
                byte[] file = new byte[e.getAsJsonObject().get("size").getAsInt()];
                new Random(table.hashCode() * 31L + Long.parseLong(m.group(2))).nextBytes(file);
                return file;
            }
        }
        return null;
    }

    /** The logo at a path a brand of the catalogue names as its BrandIcon: a small plain PNG; null for other paths. */
    private byte[] brandLogo(String path) throws IOException {
        for (JsonElement b : data.getAsJsonArray("brands")) {
            if (b.getAsJsonObject().get("BrandIcon").getAsString().equals(path)) {
                return plainImage(Color.decode("#3A78C2"), "png");
            }
        }
        return null;
    }

    /** {content type, bytes} of /static/agreement.html or /static/weather/c<n>.gif, or null. */
    synchronized Object[] staticPage(String route) throws IOException {
        if (route.equals("/static/agreement.html")) {
            return new Object[]{"text/html; charset=UTF-8", data.get("agreement").getAsString().getBytes(StandardCharsets.UTF_8)};
        }
        Matcher m = Pattern.compile("/static/weather/c(\\d+)\\.gif").matcher(route);
        if (!m.matches()) {
            return null;
        }
        JsonElement colour = data.getAsJsonObject("weatherColors").get(m.group(1));
        return new Object[]{"image/gif", plainImage(colour == null ? Color.GRAY : Color.decode(colour.getAsString()), "gif")};
    }

    /** A 32x32 image of one colour, in the given ImageIO format. */
    private static byte[] plainImage(Color colour, String format) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- logs synced by LinkID

    private JsonObject uploadRecords(JsonObject req) {
        for (JsonObject o : objects(req, "Mainloglist")) {
            String id = idStr(get(o, "LinkID"));
            if (id == null || deletedRecords.contains(id)) {
                continue;
            }
            JsonObject row = copy(o, RECORD_KEYS, records.get(id));
            if (get(o, "Detail") != null) {
                JsonArray details = new JsonArray();
                for (JsonObject d : objects(o, "Detail")) {
                    details.add(copy(d, DETAIL_KEYS, null));
                }
                row.add("Detail", details);
            } else if (!row.has("Detail")) {
                row.add("Detail", new JsonArray());
            }
            records.put(id, row);
        }
        tombstone(ids(req, "DeleteList"), records, deletedRecords);
        return result(1, "上传成功");
    }

    private JsonObject uploadReminders(JsonObject req) {
        String carId = idStr(get(req, "CarID"));
        for (JsonObject o : objects(req, "MainRemList")) {
            String id = idStr(get(o, "linkID"));
            if (id == null || deletedReminders.contains(id)) {
                continue;
            }
            JsonObject row = copy(o, REMINDER_KEYS, null);
            // one reminder per car and item: a new linkID replaces the older one
            List<String> old = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : reminders.entrySet()) {
                if (!e.getKey().equals(id) && sameItem(e.getValue(), idStr(get(row, "CarID")), idStr(get(row, "CmlID")))) {
                    old.add(e.getKey());
                }
            }
            tombstone(old, reminders, deletedReminders);
            reminders.put(id, row);
        }
        List<String> gone = new ArrayList<>();
        for (JsonObject d : objects(req, "DeleteList")) {
            for (Map.Entry<String, JsonObject> e : reminders.entrySet()) {
                if (sameItem(e.getValue(), carId, idStr(get(d, "CmlID")))) {
                    gone.add(e.getKey());
                }
            }
        }
        tombstone(gone, reminders, deletedReminders);
        return result(1, "上传成功");
    }

    private static boolean sameItem(JsonObject reminder, String carId, String cmlId) {
        return carId != null && carId.equals(idStr(get(reminder, "CarID"))) && cmlId != null && cmlId.equals(idStr(get(reminder, "CmlID")));
    }

    /** The car's live rows the phone lacks (not in Locallog), and the Locallog ids deleted meanwhile. */
    private JsonObject download(JsonObject req, Map<String, JsonObject> rows, Set<String> deleted, String listKey, String deletedKey, String idKey) {
        String carId = idStr(get(req, "CarID"));
        List<String> local = ids(req, "Locallog");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : rows.entrySet()) {
            if (!local.contains(e.getKey()) && carId != null && carId.equals(idStr(get(e.getValue(), "CarID")))) {
                list.add(e.getValue().deepCopy());
            }
        }
        JsonArray gone = new JsonArray();
        for (String id : local) {
            if (deleted.contains(id)) {
                JsonObject o = new JsonObject();
                o.addProperty(idKey, id);
                gone.add(o);
            }
        }
        JsonObject r = result(1, "");
        // as JSON text: the app reads both with getString and parses them with Gson
        r.addProperty(listKey, list.toString());
        r.addProperty(deletedKey, gone.toString());
        return r;
    }

    private static void tombstone(List<String> ids, Map<String, JsonObject> rows, Set<String> deleted) {
        for (String id : ids) {
            rows.remove(id);
            deleted.add(id);
        }
    }

    // ---------------------------------------------------------------- reference tables

    private JsonObject referenceTable(String route, String[] table, JsonObject req) {
        if (table[2].equals("key")) {
            session(req);
        }
        Long version = num(req, "iUpVersion", "version", "UpVersion");
        Long camId = num(req, "CamID");
        JsonArray list = new JsonArray();
        for (JsonElement e : rows(table[0], str(req, "whereSQL"))) {
            JsonObject row = e.getAsJsonObject();
            if (upVersion(row) > (version == null ? -1 : version)
                    && (!route.equals("/Car/getCarModelMainList") || (camId != null && camId.equals(num(row, "CamID"))))) {
                list.add(row.deepCopy());
            }
        }
        JsonObject r = result(1, "");
        r.add(table[0], list);
        return r;
    }

    private JsonObject updatedTables(JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonObject t : objects(req, "tblAry")) {
            for (String[] table : TABLES.values()) {
                if (!table[1].isEmpty() && table[1].equals(str(t, "tableName"))) {
                    long max = -1;
                    for (JsonElement e : rows(table[0], str(t, "whereSQL"))) {
                        max = Math.max(max, upVersion(e.getAsJsonObject()));
                    }
                    Long version = num(t, "iUpVersion");
                    if (max > (version == null ? -1 : version)) {
                        JsonObject o = t.deepCopy();
                        o.addProperty("maxUpVersion", max);
                        list.add(o);
                    }
                }
            }
        }
        JsonObject r = result(1, "");
        r.add("tblAry", list);
        return r;
    }

    /** Rows of a data-file table, filtered by a where clause of the form "column IN(a,b)". */
    private List<JsonElement> rows(String key, String where) {
        List<JsonElement> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\s*(\\w+)\\s+IN\\s*\\(([^)]*)\\)\\s*", Pattern.CASE_INSENSITIVE).matcher(where == null ? "" : where);
        List<String> values = new ArrayList<>();
        if (m.matches()) {
            for (String v : m.group(2).split(",")) {
                values.add(v.trim().replace("'", ""));
            }
        }
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (!m.matches() || values.contains(idStr(get(e.getAsJsonObject(), m.group(1))))) {
                list.add(e);
            }
        }
        return list;
    }

    private static long upVersion(JsonObject row) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getKey().toLowerCase().endsWith("upversion")) {
                return e.getValue().getAsLong();
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject result(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status_code", code);
        r.addProperty("custmsg", msg);
        return r;
    }

    /** A request value by any of its names (case-insensitive); "" and "null" count as missing. */
    private static JsonElement get(JsonObject o, String... names) {
        for (String name : names) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (e.getKey().equalsIgnoreCase(name) && !v.isJsonNull()
                        && !(v.isJsonPrimitive() && (v.getAsString().trim().isEmpty() || v.getAsString().equals("null")))) {
                    return v;
                }
            }
        }
        return null;
    }

    private static String str(JsonObject o, String... names) {
        JsonElement v = get(o, names);
        return v == null || !v.isJsonPrimitive() ? null : v.getAsString();
    }

    private static Long num(JsonObject o, String... names) {
        Double d = dbl(o, names);
        return d == null ? null : d.longValue();
    }

    private static Double dbl(JsonObject o, String... names) {
        String s = str(o, names);
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An id sent as number or string, as text ("101", "1400000000012"). */
    private static String idStr(JsonElement v) {
        if (v == null || !v.isJsonPrimitive()) {
            return null;
        }
        String s = v.getAsString().trim();
        return s.matches("-?\\d+\\.0+") ? s.substring(0, s.indexOf('.')) : s;
    }

    private static List<JsonObject> objects(JsonObject o, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement v = get(o, name);
        if (v != null && v.isJsonPrimitive()) {
            v = JsonParser.parseString(v.getAsString());
        }
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** The ids of a list like [{"id":..}] or [{"linkID":..}] or [{"CarID":..,"linkid":..}]. */
    private static List<String> ids(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        for (JsonObject e : objects(o, name)) {
            String id = idStr(get(e, "id", "linkID"));
            if (id != null) {
                list.add(id);
            }
        }
        return list;
    }

    /** The named keys of `from` (any case) written over `into` (or a new object) under their canonical names. */
    private static JsonObject copy(JsonObject from, String[] keys, JsonObject into) {
        JsonObject to = into == null ? new JsonObject() : into;
        for (String key : keys) {
            JsonElement v = null;
            for (Map.Entry<String, JsonElement> e : from.entrySet()) {
                if (e.getKey().equals(key) || (v == null && e.getKey().equalsIgnoreCase(key))) {
                    v = e.getValue();
                }
            }
            if (v != null && !v.isJsonNull()) {
                to.add(key, v.deepCopy());
            }
        }
        return to;
    }

    private static String gunzip(String base64) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static long digits(String version) {
        String d = version == null ? "" : version.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
