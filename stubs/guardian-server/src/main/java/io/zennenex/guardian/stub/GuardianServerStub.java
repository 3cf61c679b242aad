/*
 * STAND-IN for the Guardian REST server, which this repository does not hold. It keeps in memory
 * what the admin calls send and computes every answer from that; it runs a Kerby KDC for the
 * users' principals and its own HTTP service, and plays a plain CAS server. Not the real server.
 */
package io.zennenex.guardian.stub;

import static io.zennenex.guardian.client.impl.rest.RestResource.*;

import io.zennenex.guardian.client.PageSearchResult;
import io.zennenex.guardian.client.impl.rest.RestClient.RestResult;
import io.zennenex.guardian.client.impl.rest.RestClientImpl;
import io.zennenex.guardian.com.fasterxml.jackson.core.type.TypeReference;
import io.zennenex.guardian.com.fasterxml.jackson.databind.ObjectMapper;
import io.zennenex.guardian.common.model.AccessTokenVo;
import io.zennenex.guardian.common.model.DomainVo;
import io.zennenex.guardian.common.model.EntityGroupVo;
import io.zennenex.guardian.common.model.EntityPermissionVo;
import io.zennenex.guardian.common.model.EntityRoleVo;
import io.zennenex.guardian.common.model.GroupVo;
import io.zennenex.guardian.common.model.PermObjVo;
import io.zennenex.guardian.common.model.PermissionVo;
import io.zennenex.guardian.common.model.PrincipalType;
import io.zennenex.guardian.common.model.PrincipalsVo;
import io.zennenex.guardian.common.model.PwPolicyVo;
import io.zennenex.guardian.common.model.QuotaVo;
import io.zennenex.guardian.common.model.RoleVo;
import io.zennenex.guardian.common.model.ServiceVo;
import io.zennenex.guardian.common.model.TrustRelationVo;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.internal.AdminRoleVo;
import io.zennenex.guardian.common.model.metrics.HealthStatus;
import io.zennenex.guardian.common.model.v2.PolicyVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GuardianServerStub {

    /** The action that makes a user an owner of a permission object. */
    public static final String OWNER_ACTION = "OWNER";
    static final int PAGE_SIZE = 10;

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer httpServer;
    private final StubKdc kdc;
    private final boolean kerberos;
    private final long startTime = System.currentTimeMillis();

    private final Map<String, UserVo> users = new TreeMap<>();
    private final Map<String, GroupVo> groups = new TreeMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, RoleVo> roles = new TreeMap<>();
    private final List<EntityRoleVo> roleAssignments = new ArrayList<>();
    private final Set<PermissionVo> permissions = new LinkedHashSet<>();
    private final List<EntityPermissionVo> grants = new ArrayList<>();
    private final List<QuotaVo> quotas = new ArrayList<>();
    private final Set<String> services = new LinkedHashSet<>();
    private PwPolicyVo pwPolicy = new PwPolicyVo();
    private final List<TrustRelationVo> trusts = new ArrayList<>();
    private final Map<String, DomainVo> domains = new TreeMap<>();
    private final String localDomain;
    private final Map<Long, AccessTokenVo> tokens = new TreeMap<>();
    private final Map<Long, PolicyVo> policies = new TreeMap<>();
    private final Map<String, Timestamp> policyUpdateTimes = new HashMap<>();
    private final Map<String, AdminRoleVo> adminRoles = new TreeMap<>();
    private final Map<String, Set<String>> adminAssignments = new HashMap<>();
    private final Map<String, List<PermissionVo>> adminPermissions = new HashMap<>();
    private final Map<String, String[]> casTickets = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private long nextId = 1;

    /**
     * @param port the HTTP port on localhost, 0 for a free one
     * @param workDir where the KDC keeps its files and writes krb5.conf
     * @param kerberos whether calls need a session from a SPNEGO login
     */
    public GuardianServerStub(int port, File workDir, boolean kerberos) throws Exception {
        this.kerberos = kerberos;
        this.kdc = new StubKdc(workDir);
        this.localDomain = kdc.getRealm().toLowerCase();
        domains.put(localDomain, domain(localDomain));
        httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.setExecutor(Executors.newFixedThreadPool(8));
        httpServer.createContext("/", this::handle);
        routes();
    }

    public void start() {
        httpServer.start();
    }

    public void stop() throws Exception {
        httpServer.stop(0);
        kdc.stop();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public StubKdc getKdc() {
        return kdc;
    }

    /** The base url of the server's CAS login, which issues tickets for a user and password. */
    public static final String CAS_LOGIN = "/cas-login";

    /**
     * Runs the stand-in: GuardianServerStub PORT [kerberos] [WORK_DIR].
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: GuardianServerStub <port> [kerberos] [work dir]");
            return;
        }
        boolean kerberos = args.length > 1 && "kerberos".equals(args[1]);
        File workDir = new File(args.length > 2 ? args[2] : "guardian-stub-work");
        GuardianServerStub stub = new GuardianServerStub(Integer.parseInt(args[0]), workDir, kerberos);
        stub.start();
        System.out.println("Guardian server stand-in on http://localhost:" + stub.getPort() + ", realm "
                + stub.kdc.getRealm() + ", krb5.conf " + stub.kdc.getKrb5Conf() + ", client keytabs in " + workDir);
    }

    /* ---------------- HTTP plumbing ---------------- */

    interface Route {
        Object handle(Request request) throws Exception;
    }

    static class StubError extends Exception {
        final int status;
        final int code;

        StubError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static StubError notFound(String what) {
        return new StubError(404, 40400, what + " not found");
    }

    static StubError exists(String what) {
        return new StubError(409, 40900, what + " already exists");
    }

    /** Stores a new value under its name; 40900 when the name is taken. */
    static <T> void addNew(Map<String, T> store, String name, T vo, String what) throws StubError {
        if (store.putIfAbsent(name, vo) != null) {
            throw exists(what + " " + name);
        }
    }

    /** Replaces the value stored under its name; 40400 when there is none. */
    static <T> void replaceStored(Map<String, T> store, String name, T vo, String what) throws StubError {
        if (store.replace(name, vo) == null) {
            throw notFound(what + " " + name);
        }
    }

    class Request {
        final HttpExchange exchange;
        final String rest;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Request(HttpExchange exchange, String rest) throws IOException {
            this.exchange = exchange;
            this.rest = URLDecoder.decode(rest, StandardCharsets.UTF_8);
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            body = exchange.getRequestBody().readAllBytes();
        }

        <T> T body(Class<T> type) throws IOException {
            return json.readValue(body, type);
        }

        <T> T body(TypeReference<T> type) throws IOException {
            return json.readValue(body, type);
        }

        String q(String name) {
            return query.get(name);
        }

        boolean flag(String name) {
            return Boolean.parseBoolean(query.get(name));
        }

        List<String> list(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : Arrays.asList(value.split(","));
        }
    }

    private void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            Route route = routes.get(method + " " + path);
            String rest = "";
            int slash = path.indexOf('/', 1);
            if (route == null && slash > 0) {
                route = routes.get(method + " " + path.substring(0, slash + 1));
                rest = path.substring(slash + 1);
            }
            if (route == null) {
                throw new StubError(404, 40400, "No resource " + method + " " + path);
            }
            if (kerberos && !LOGIN.equals(path) && !CAS_LOGIN.equals(path) && !hasSession(exchange)) {
                send(exchange, 401, new byte[0], "text/plain");
                return;
            }
            Object result;
            Request request = new Request(exchange, rest);
            synchronized (this) {
                result = route.handle(request);
            }
            if (result instanceof byte[]) {
                send(exchange, 200, (byte[]) result, "application/octet-stream");
            } else {
                send(exchange, 200, json.writeValueAsBytes(result), "application/json");
            }
        } catch (StubError e) {
            sendError(exchange, e.status, e.code, e.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, 50000, String.valueOf(e));
        }
    }

    private void sendError(HttpExchange exchange, int status, int code, String message) throws IOException {
        RestResult result = new RestResult();
        result.setReturnCode(code);
        result.setErrorMessage(message);
        send(exchange, status, json.writeValueAsBytes(result), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private boolean hasSession(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && RestClientImpl.AUTH_COOKIE.equals(kv[0])) {
                        synchronized (this) {
                            return sessions.contains(kv[1]);
                        }
                    }
                }
            }
        }
        return false;
    }

    /* ---------------- model helpers ---------------- */

    private static DomainVo domain(String name) {
        DomainVo vo = new DomainVo();
        vo.setDomainName(name);
        return vo;
    }

    private UserVo user(String name) throws StubError {
        UserVo user = users.get(name);
        if (user == null) {
            throw notFound("User " + name);
        }
        return user;
    }

    /** Whether the user exists, is not locked and has this password. */
    private boolean authenticates(UserVo vo) {
        UserVo stored = users.get(vo.getUserName());
        return stored != null && !stored.isLocked() && stored.getPassword() != null
                && stored.getPassword().equals(vo.getPassword());
    }

    private Set<String> groupsOf(String user) {
        return members.entrySet().stream().filter(e -> e.getValue().contains(user)).map(Map.Entry::getKey)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Roles assigned to the user and to the user's groups. */
    private Set<String> rolesOf(String user) {
        Set<String> userGroups = groupsOf(user);
        return roleAssignments.stream().filter(a -> a.getPrincipalType() == PrincipalType.GROUP
                ? userGroups.contains(a.getEntityName()) : user.equals(a.getEntityName()))
                .map(EntityRoleVo::getRoleName).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The user as the server reports it: groups and roles filled in, no password. */
    private UserVo view(UserVo stored, boolean detail) {
        UserVo vo = new UserVo(stored.getUserName());
        vo.setEmail(stored.getEmail());
        vo.setDomain(stored.getDomain());
        vo.setLocked(stored.isLocked());
        vo.setAttributes(stored.getAttributes());
        if (detail) {
            vo.setGroups(new ArrayList<>(groupsOf(stored.getUserName())));
            vo.setRoles(new ArrayList<>(rolesOf(stored.getUserName())));
        }
        return vo;
    }

    private boolean grantedTo(EntityPermissionVo grant, PrincipalType type, Set<String> names) {
        return grant.getPrincipalType() == type && names.contains(grant.getEntityName());
    }

    /** Permissions granted to the principal; for a user, also those of its groups and roles. */
    private List<PermissionVo> permissionsOf(PrincipalType type, String name, Request filter) {
        Set<String> self = Collections.singleton(name);
        Set<String> userGroups = type == PrincipalType.USER ? groupsOf(name) : Collections.emptySet();
        Set<String> userRoles = type == PrincipalType.USER ? rolesOf(name) : Collections.emptySet();
        return grants.stream().filter(g -> grantedTo(g, type, self) || grantedTo(g, PrincipalType.GROUP, userGroups)
                || grantedTo(g, PrincipalType.ROLE, userRoles)).map(EntityPermissionVo::getPermission)
                .filter(permissionFilter(filter)).distinct().collect(Collectors.toList());
    }

    /** Keeps permissions of the request's domain and resource types, and matching filterExp. */
    private static Predicate<PermissionVo> permissionFilter(Request request) {
        String domain = request == null ? null : request.q("domain");
        List<String> types = request == null ? null : request.list("resourceTypes");
        String filterExp = request == null ? null : request.q("filterExp");
        return p -> (domain == null || domain.equals(p.getDomain()))
                && (types == null || types.contains(p.getResourceType()))
                && (filterExp == null || p.getPermObj() != null && p.getPermObj().matches(filterExp));
    }

    /** Whether path is obj itself or lies below it. */
    private static boolean under(String path, String obj) {
        return path != null && (path.equals(obj) || path.startsWith(obj.endsWith("/") ? obj : obj + "/"));
    }

    private static boolean samePermObj(PermissionVo p, PermObjVo obj) {
        return Objects.equals(p.getDomain(), obj.getDomain()) && Objects.equals(p.getResourceType(), obj.getResourceType())
                && under(p.getPermObj(), obj.getPermObj());
    }

    /** Moves the object and everything below it, with the permissions and grants on them. */
    private Object movePermObj(Request r) throws IOException {
        List<PermObjVo> pair = r.body(new TypeReference<List<PermObjVo>>() { });
        PermObjVo src = pair.get(0);
        PermObjVo dest = pair.get(1);
        List<PermissionVo> moved = new ArrayList<>();
        for (PermissionVo p : permissions) {
            moved.add(samePermObj(p, src) ? movedTo(p, src, dest) : p);
        }
        permissions.clear();
        permissions.addAll(moved);
        for (EntityPermissionVo g : grants) {
            if (samePermObj(g.getPermission(), src)) {
                g.setPermission(movedTo(g.getPermission(), src, dest));
            }
        }
        return null;
    }

    private static PermissionVo movedTo(PermissionVo p, PermObjVo src, PermObjVo dest) {
        return new PermissionVo(dest.getDomain(), dest.getResourceType(),
                dest.getPermObj() + p.getPermObj().substring(src.getPermObj().length()), p.getAction());
    }

    private static boolean sameQuota(QuotaVo a, QuotaVo b) {
        return Objects.equals(a.getComponent(), b.getComponent()) && Objects.equals(a.getQuotaRealm(), b.getQuotaRealm())
                && Objects.equals(a.getQuotaObjName(), b.getQuotaObjName());
    }

    private QuotaVo quota(QuotaVo key) throws StubError {
        return quotas.stream().filter(q -> sameQuota(q, key)).findFirst()
                .orElseThrow(() -> notFound("Quota " + key.getQuotaObjName()));
    }

    private String yarnSchedulerXml(String domain) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<allocations>\n");
        for (QuotaVo q : quotas) {
            if (Objects.equals(domain, q.getQuotaRealm())) {
                xml.append("  <queue name=\"").append(q.getQuotaObjName()).append("\">\n");
                if (q.getQuotas() != null) {
                    q.getQuotas().forEach((k, v) -> xml.append("    <").append(k).append('>').append(v)
                            .append("</").append(k).append(">\n"));
                }
                if (q.getOwner() != null) {
                    xml.append("    <aclSubmitApps>").append(q.getOwner()).append("</aclSubmitApps>\n");
                }
                xml.append("  </queue>\n");
            }
        }
        return xml.append("</allocations>\n").toString();
    }

    /** Moves the service's policy update time on, strictly later than before. */
    private void touch(String service) {
        Timestamp last = policyUpdateTimes.get(service);
        long now = System.currentTimeMillis();
        policyUpdateTimes.put(service, new Timestamp(last == null ? now : Math.max(now, last.getTime() + 1)));
    }

    private PolicyVo storePolicy(PolicyVo vo) {
        for (StatementVo statement : vo.getStatements() == null ? new ArrayList<StatementVo>() : vo.getStatements()) {
            if (statement.getId() == 0) {
                statement.setId(nextId++);
            }
            statement.setPolicyId(vo.getId());
        }
        policies.put(vo.getId(), vo);
        touch(vo.getServiceName());
        return vo;
    }

    private AccessTokenVo token(long id) throws StubError {
        AccessTokenVo vo = tokens.get(id);
        if (vo == null) {
            throw notFound("Access token " + id);
        }
        return vo;
    }

    private AdminRoleVo adminRole(String name) throws StubError {
        AdminRoleVo vo = adminRoles.get(name);
        if (vo == null) {
            throw notFound("Admin role " + name);
        }
        return vo;
    }

    private List<AdminRoleVo> adminRolesOf(String user) {
        return adminRoles.values().stream().filter(r -> adminAssignments.get(r.getName()).contains(user))
                .collect(Collectors.toList());
    }

    private void addUser(UserVo vo) throws Exception {
        if (users.containsKey(vo.getUserName())) {
            throw exists("User " + vo.getUserName());
        }
        if (vo.getPassword() != null) {
            if (vo.getPassword().length() < pwPolicy.getMinLength()) {
                throw new StubError(400, 40001, "Password shorter than " + pwPolicy.getMinLength());
            }
            kdc.createPrincipal(vo.getUserName(), vo.getPassword());
        }
        users.put(vo.getUserName(), vo);
    }

    /* ---------------- the REST resources ---------------- */

    private void routes() {
        route("POST", LOGIN, r -> {
            String session = kdc.acceptSpnego(r.exchange.getRequestHeaders().getFirst("Authorization"));
            if (session == null) {
                throw new StubError(401, 40100, "SPNEGO login failed");
            }
            sessions.add(session);
            r.exchange.getResponseHeaders().add("Set-Cookie", RestClientImpl.AUTH_COOKIE + "=" + session + "; Path=/");
            return null;
        });

        // users
        route("POST", REGISTER, r -> {
            addUser(r.body(UserVo.class));
            return null;
        });
        route("POST", USERS, r -> {
            addUser(r.body(UserVo.class));
            return null;
        });
        route("POST", AUTHENTICATE, r -> authenticates(r.body(UserVo.class)));
        route("PUT", USERS, r -> {
            UserVo vo = r.body(UserVo.class);
            UserVo stored = user(vo.getUserName());
            if (vo.getPassword() == null) {
                vo.setPassword(stored.getPassword());
            }
            vo.setLocked(stored.isLocked());
            users.put(vo.getUserName(), vo);
            return null;
        });
        route("DELETE", USERS, r -> {
            String name = user(r.body(UserVo.class).getUserName()).getUserName();
            users.remove(name);
            members.values().forEach(m -> m.remove(name));
            roleAssignments.removeIf(a -> a.getPrincipalType() != PrincipalType.GROUP && name.equals(a.getEntityName()));
            grants.removeIf(g -> grantedTo(g, PrincipalType.USER, Collections.singleton(name)));
            adminAssignments.values().forEach(m -> m.remove(name));
            kdc.deletePrincipal(name);
            return null;
        });
        route("GET", USER, r -> view(user(r.rest), true));
        route("GET", USERS, r -> users.values().stream()
                .filter(u -> r.q("domain") == null || r.q("domain").equals(u.getDomain()))
                .map(u -> view(u, true)).collect(Collectors.toList()));
        route("GET", USERS_PAGE, r -> {
            int page = Math.max(1, Integer.parseInt(r.q("page")));
            String key = r.q("searchKey");
            List<UserVo> found = users.values().stream().filter(u -> key == null || u.getUserName().contains(key))
                    .map(u -> view(u, r.flag("acquireDetail"))).collect(Collectors.toList());
            PageSearchResult<UserVo> result = new PageSearchResult<>();
            result.setPage(page);
            result.setPageSize(PAGE_SIZE);
            result.setTotal(found.size());
            result.setResults(found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE),
                    Math.min(found.size(), page * PAGE_SIZE)));
            return result;
        });
        route("PUT", USER_LOCK, r -> {
            user(r.body(UserVo.class).getUserName()).setLocked(true);
            return null;
        });
        route("PUT", USER_UNLOCK, r -> {
            user(r.body(UserVo.class).getUserName()).setLocked(false);
            return null;
        });

        // groups
        route("POST", GROUPS, r -> {
            GroupVo vo = r.body(GroupVo.class);
            addNew(groups, vo.getGroupName(), vo, "Group");
            members.put(vo.getGroupName(), new LinkedHashSet<>());
            return null;
        });
        route("PUT", GROUPS, r -> {
            GroupVo vo = r.body(GroupVo.class);
            replaceStored(groups, vo.getGroupName(), vo, "Group");
            return null;
        });
        route("DELETE", GROUPS, r -> {
            String name = r.body(GroupVo.class).getGroupName();
            if (groups.remove(name) == null) {
                throw notFound("Group " + name);
            }
            members.remove(name);
            roleAssignments.removeIf(a -> a.getPrincipalType() == PrincipalType.GROUP && name.equals(a.getEntityName()));
            grants.removeIf(g -> grantedTo(g, PrincipalType.GROUP, Collections.singleton(name)));
            return null;
        });
        route("GET", GROUPS, r -> new ArrayList<>(groups.values()));
        route("GET", GROUP, r -> {
            GroupVo vo = groups.get(r.rest);
            if (vo == null) {
                throw notFound("Group " + r.rest);
            }
            return vo;
        });
        route("POST", GROUP_MEMBERS, r -> {
            EntityGroupVo vo = r.body(EntityGroupVo.class);
            user(vo.getEntityName());
            Set<String> m = members.get(vo.getGroupName());
            if (m == null) {
                throw notFound("Group " + vo.getGroupName());
            }
            m.add(vo.getEntityName());
            return null;
        });
        route("DELETE", GROUP_MEMBERS, r -> {
            EntityGroupVo vo = r.body(EntityGroupVo.class);
            members.getOrDefault(vo.getGroupName(), new HashSet<>()).remove(vo.getEntityName());
            return null;
        });
        route("POST", GROUP_OWNERS, r -> {
            EntityGroupVo vo = r.body(EntityGroupVo.class);
            GroupVo group = groups.get(vo.getGroupName());
            if (group == null) {
                throw notFound("Group " + vo.getGroupName());
            }
            if (group.getOwners() == null) {
                group.setOwners(new ArrayList<>());
            }
            if (!group.getOwners().contains(vo.getEntityName())) {
                group.getOwners().add(vo.getEntityName());
            }
            return null;
        });
        route("DELETE", GROUP_OWNERS, r -> {
            EntityGroupVo vo = r.body(EntityGroupVo.class);
            GroupVo group = groups.get(vo.getGroupName());
            if (group != null && group.getOwners() != null) {
                group.getOwners().remove(vo.getEntityName());
            }
            return null;
        });
        // owned groups: declared owner only, or also through an owning group of the user's
        route("GET", OWNED_GROUPS, r -> {
            String name = r.q("user");
            Set<String> owners = r.flag("declaredOwner") ? new HashSet<>() : new HashSet<>(groupsOf(name));
            owners.add(name);
            return groups.values().stream().filter(g -> g.getOwners() != null
                    && g.getOwners().stream().anyMatch(owners::contains)).collect(Collectors.toList());
        });

        // roles
        route("POST", ROLES, r -> {
            RoleVo vo = r.body(RoleVo.class);
            addNew(roles, vo.getRoleName(), vo, "Role");
            return null;
        });
        route("PUT", ROLES, r -> {
            RoleVo vo = r.body(RoleVo.class);
            replaceStored(roles, vo.getRoleName(), vo, "Role");
            return null;
        });
        route("DELETE", ROLES, r -> {
            String name = r.body(RoleVo.class).getRoleName();
            if (roles.remove(name) == null) {
                throw notFound("Role " + name);
            }
            roleAssignments.removeIf(a -> name.equals(a.getRoleName()));
            grants.removeIf(g -> grantedTo(g, PrincipalType.ROLE, Collections.singleton(name)));
            return null;
        });
        route("GET", ROLES, r -> new ArrayList<>(roles.values()));
        route("GET", ROLE, r -> {
            RoleVo vo = roles.get(r.rest);
            if (vo == null) {
                throw notFound("Role " + r.rest);
            }
            return vo;
        });
        route("POST", ROLE_ASSIGNMENTS, r -> {
            EntityRoleVo vo = r.body(EntityRoleVo.class);
            if (!roles.containsKey(vo.getRoleName())) {
                throw notFound("Role " + vo.getRoleName());
            }
            roleAssignments.add(vo);
            return null;
        });
        route("DELETE", ROLE_ASSIGNMENTS, r -> {
            EntityRoleVo vo = r.body(EntityRoleVo.class);
            roleAssignments.removeIf(a -> a.getPrincipalType() == vo.getPrincipalType()
                    && Objects.equals(a.getEntityName(), vo.getEntityName()) && Objects.equals(a.getRoleName(), vo.getRoleName()));
            return null;
        });

        // permissions
        route("POST", PERMISSIONS, r -> {
            if (!permissions.add(r.body(PermissionVo.class))) {
                throw exists("Permission");
            }
            return null;
        });
        route("DELETE", PERMISSIONS, r -> {
            PermissionVo vo = r.body(PermissionVo.class);
            if (!permissions.remove(vo)) {
                throw notFound("Permission " + vo);
            }
            grants.removeIf(g -> vo.equals(g.getPermission()));
            return null;
        });
        route("GET", PERMISSIONS, r -> permissions.stream().filter(permissionFilter(r)).collect(Collectors.toList()));
        route("POST", GRANTS, r -> {
            EntityPermissionVo vo = r.body(EntityPermissionVo.class);
            permissions.add(vo.getPermission());
            grants.add(vo);
            return null;
        });
        route("DELETE", GRANTS, r -> {
            EntityPermissionVo vo = r.body(EntityPermissionVo.class);
            grants.removeIf(g -> g.getPrincipalType() == vo.getPrincipalType()
                    && Objects.equals(g.getEntityName(), vo.getEntityName()) && Objects.equals(g.getPermission(), vo.getPermission()));
            return null;
        });
        route("POST", CHECK_ACCESS, r -> {
            List<PermissionVo> asked = r.body(new TypeReference<List<PermissionVo>>() { });
            List<PermissionVo> granted = permissionsOf(PrincipalType.USER, r.q("user"), null);
            return r.flag("any") ? asked.stream().anyMatch(granted::contains) : granted.containsAll(asked);
        });
        route("GET", USER_PERMISSIONS, r -> permissionsOf(PrincipalType.USER, r.rest, r));
        route("GET", ROLE_PERMISSIONS, r -> permissionsOf(PrincipalType.ROLE, r.rest, r));
        route("GET", GROUP_PERMISSIONS, r -> permissionsOf(PrincipalType.GROUP, r.rest, r));
        route("GET", SEARCH_PERMISSIONS, r -> grants.stream()
                .filter(g -> Objects.equals(r.q("permObj"), g.getPermission().getPermObj())
                        && permissionFilter(r).test(g.getPermission())).collect(Collectors.toList()));
        route("POST", SEARCH_PERMISSIONS, r -> {
            PermissionVo vo = r.body(PermissionVo.class);
            return grants.stream().filter(g -> vo.equals(g.getPermission())).collect(Collectors.toList());
        });
        route("GET", SEARCH_PRINCIPAL_PERMISSIONS, r -> grants.stream()
                .filter(g -> g.getPrincipalType().name().equals(r.q("principalType"))
                        && Objects.equals(r.q("principal"), g.getEntityName())
                        && permissionFilter(r).test(g.getPermission())).collect(Collectors.toList()));
        // principals granted the action on the object, or, unless terminated there, on an object above it
        route("GET", AUTHORIZED_PRINCIPALS, r -> {
            PrincipalsVo vo = new PrincipalsVo();
            vo.setUsers(new ArrayList<>());
            vo.setGroups(new ArrayList<>());
            vo.setRoles(new ArrayList<>());
            String obj = r.q("permObj");
            for (EntityPermissionVo g : grants) {
                PermissionVo p = g.getPermission();
                boolean onObj = r.flag("terminatedAtPermObj") ? obj.equals(p.getPermObj()) : under(obj, p.getPermObj());
                if (onObj && Objects.equals(r.q("action"), p.getAction()) && permissionFilter(r).test(p)) {
                    List<String> names = g.getPrincipalType() == PrincipalType.USER ? vo.getUsers()
                            : g.getPrincipalType() == PrincipalType.GROUP ? vo.getGroups() : vo.getRoles();
                    if (!names.contains(g.getEntityName())) {
                        names.add(g.getEntityName());
                    }
                }
            }
            return vo;
        });
        // owners: users granted OWNER on the resource, or with recursive, on an object above it
        route("GET", OWNERS, r -> {
            String resource = r.q("resource");
            return grants.stream().filter(g -> g.getPrincipalType() == PrincipalType.USER
                    && OWNER_ACTION.equals(g.getPermission().getAction())
                    && (r.flag("recursive") ? under(resource, g.getPermission().getPermObj())
                    : resource.equals(g.getPermission().getPermObj())))
                    .map(g -> users.get(g.getEntityName())).filter(Objects::nonNull).distinct()
                    .map(u -> view(u, false)).collect(Collectors.toList());
        });
        route("DELETE", PERM_OBJS, r -> {
            PermObjVo vo = r.body(PermObjVo.class);
            permissions.removeIf(p -> samePermObj(p, vo));
            grants.removeIf(g -> samePermObj(g.getPermission(), vo));
            return null;
        });
        route("PUT", PERM_OBJS_MOVE, this::movePermObj);
        route("PUT", PERM_OBJS_RENAME, this::movePermObj);

        // quotas
        route("POST", QUOTAS, r -> {
            QuotaVo vo = r.body(QuotaVo.class);
            if (quotas.stream().anyMatch(q -> sameQuota(q, vo))) {
                throw exists("Quota " + vo.getQuotaObjName());
            }
            quotas.add(vo);
            return null;
        });
        route("PUT", QUOTAS, r -> {
            QuotaVo vo = r.body(QuotaVo.class);
            quotas.set(quotas.indexOf(quota(vo)), vo);
            return null;
        });
        // with cascade, the quotas of the directories below the object go too
        route("DELETE", QUOTAS, r -> {
            QuotaVo vo = quota(r.body(QuotaVo.class));
            quotas.removeIf(q -> q == vo || r.flag("cascade") && Objects.equals(q.getComponent(), vo.getComponent())
                    && Objects.equals(q.getQuotaRealm(), vo.getQuotaRealm())
                    && under(q.getQuotaObjName(), vo.getQuotaObjName()));
            return null;
        });
        route("DELETE", QUOTA_COMPONENT, r -> {
            quotas.removeIf(q -> r.rest.equals(q.getComponent()));
            return null;
        });
        route("POST", QUOTA_READ, r -> quota(r.body(QuotaVo.class)));
        route("GET", QUOTAS, r -> quotas.stream().filter(q -> Objects.equals(r.q("quotaRealm"), q.getQuotaRealm())
                && (r.list("quotaObjName") == null || r.list("quotaObjName").contains(q.getQuotaObjName())))
                .collect(Collectors.toList()));
        route("GET", YARN_SCHEDULER, r -> yarnSchedulerXml(r.q("domain")).getBytes(StandardCharsets.UTF_8));

        // services, password policy, trust relations, domains
        route("POST", SERVICES, r -> {
            services.add(r.body(ServiceVo.class).getName());
            return null;
        });
        route("GET", SERVICES, r -> services.stream().map(ServiceVo::new).collect(Collectors.toList()));
        route("DELETE", SERVICES, r -> {
            String name = r.body(ServiceVo.class).getName();
            if (!services.remove(name)) {
                throw notFound("Service " + name);
            }
            return null;
        });
        route("PUT", PASSWORD_POLICY, r -> {
            pwPolicy = r.body(PwPolicyVo.class);
            return null;
        });
        route("GET", PASSWORD_POLICY, r -> pwPolicy);
        route("POST", TRUST_RELATIONS, r -> {
            TrustRelationVo vo = r.body(TrustRelationVo.class);
            if (trusts.stream().anyMatch(t -> t.getRealm().equals(vo.getRealm()))) {
                throw exists("Trust relation with " + vo.getRealm());
            }
            trusts.add(vo);
            return null;
        });
        route("DELETE", TRUST_RELATIONS, r -> {
            String realm = r.body(TrustRelationVo.class).getRealm();
            if (!trusts.removeIf(t -> t.getRealm().equals(realm))) {
                throw notFound("Trust relation with " + realm);
            }
            return null;
        });
        route("GET", TRUST_RELATIONS, r -> trusts);
        route("POST", DOMAINS, r -> {
            DomainVo vo = r.body(DomainVo.class);
            addNew(domains, vo.getDomainName(), vo, "Domain");
            return null;
        });
        route("PUT", DOMAINS, r -> {
            DomainVo vo = r.body(DomainVo.class);
            replaceStored(domains, vo.getDomainName(), vo, "Domain");
            return null;
        });
        route("DELETE", DOMAIN, r -> {
            if (r.rest.equals(localDomain) || domains.remove(r.rest) == null) {
                throw new StubError(400, 40002, "Domain " + r.rest + " cannot be deleted");
            }
            return null;
        });
        route("GET", LOCAL_DOMAIN, r -> domains.get(localDomain));

        // keytabs, access tokens, CAS
        route("GET", KEYTAB, r -> kdc.keytab(Collections.singletonList(r.rest)));
        route("POST", KEYTABS, r -> kdc.keytab(r.body(new TypeReference<List<String>>() { })));
        route("POST", TOKENS, r -> {
            AccessTokenVo vo = r.body(AccessTokenVo.class);
            user(vo.getOwner());
            vo.setId(nextId++);
            vo.setToken(UUID.randomUUID().toString());
            vo.setActive(true);
            tokens.put(vo.getId(), vo);
            return vo;
        });
        route("PUT", TOKENS, r -> {
            AccessTokenVo vo = r.body(AccessTokenVo.class);
            AccessTokenVo stored = token(vo.getId());
            stored.setDescription(vo.getDescription());
            stored.setActive(vo.isActive());
            return stored;
        });
        route("DELETE", TOKEN, r -> {
            tokens.remove(token(Long.parseLong(r.rest)).getId());
            return null;
        });
        route("GET", TOKEN, r -> token(Long.parseLong(r.rest)));
        route("GET", TOKENS, r -> tokens.values().stream().filter(t -> t.getOwner().equals(r.q("owner"))
                && (t.isActive() || r.flag("includeInactive"))).collect(Collectors.toList()));
        route("POST", TOKEN_VERIFY, r -> {
            String token = r.body(AccessTokenVo.class).getToken();
            return tokens.values().stream().filter(t -> t.isActive() && t.getToken().equals(token)).findFirst()
                    .orElseThrow(() -> new StubError(403, 40300, "Invalid access token"));
        });
        // CAS: a ticket for a user and password, for a service; it validates once
        route("POST", CAS_LOGIN, r -> {
            UserVo vo = r.body(UserVo.class);
            if (!authenticates(vo)) {
                throw new StubError(403, 40301, "CAS login refused");
            }
            String ticket = "ST-" + UUID.randomUUID();
            casTickets.put(ticket, new String[] {vo.getUserName(), r.q("service")});
            return ticket;
        });
        route("GET", CAS_VALIDATE, r -> {
            String[] issued = casTickets.remove(r.q("ticket"));
            if (issued == null || !Objects.equals(issued[1], r.q("service"))) {
                throw new StubError(403, 40302, "Invalid CAS ticket");
            }
            return view(user(issued[0]), false);
        });

        // health, policies
        route("GET", HEALTH, r -> {
            HealthStatus status = new HealthStatus();
            status.setStatus("HEALTHY");
            status.setStartTime(startTime);
            Map<String, Integer> counts = new LinkedHashMap<>();
            counts.put("users", users.size());
            counts.put("groups", groups.size());
            counts.put("roles", roles.size());
            counts.put("policies", policies.size());
            counts.put("sessions", sessions.size());
            status.setCounts(counts);
            return status;
        });
        route("POST", POLICIES, r -> {
            PolicyVo vo = r.body(PolicyVo.class);
            vo.setId(nextId++);
            return storePolicy(vo);
        });
        route("PUT", POLICIES, r -> {
            PolicyVo vo = r.body(PolicyVo.class);
            PolicyVo old = policies.get(vo.getId());
            if (old == null) {
                throw notFound("Policy " + vo.getId());
            }
            touch(old.getServiceName());
            return storePolicy(vo);
        });
        route("DELETE", POLICY, r -> {
            PolicyVo old = policies.remove(Long.parseLong(r.rest));
            if (old == null) {
                throw notFound("Policy " + r.rest);
            }
            touch(old.getServiceName());
            return null;
        });
        route("GET", POLICIES, r -> policies.values().stream()
                .filter(p -> r.q("service") == null || r.q("service").equals(p.getServiceName()))
                .collect(Collectors.toList()));
        route("GET", STATEMENTS, r -> policies.values().stream()
                .filter(p -> r.q("service") == null || r.q("service").equals(p.getServiceName()))
                .filter(p -> p.getStatements() != null).flatMap(p -> p.getStatements().stream())
                .collect(Collectors.toList()));
        route("GET", POLICY_UPDATE_TIME, r -> policyUpdateTimes.get(r.q("service")));

        // admin roles
        route("POST", ADMIN_ROLES, r -> {
            AdminRoleVo vo = r.body(AdminRoleVo.class);
            addNew(adminRoles, vo.getName(), vo, "Admin role");
            adminAssignments.put(vo.getName(), new LinkedHashSet<>());
            adminPermissions.put(vo.getName(), new ArrayList<>());
            return vo;
        });
        route("PUT", ADMIN_ROLE, r -> {
            adminRole(r.rest);
            AdminRoleVo vo = r.body(AdminRoleVo.class);
            adminRoles.remove(r.rest);
            adminRoles.put(vo.getName(), vo);
            adminAssignments.put(vo.getName(), adminAssignments.remove(r.rest));
            adminPermissions.put(vo.getName(), adminPermissions.remove(r.rest));
            return vo;
        });
        route("DELETE", ADMIN_ROLE, r -> {
            adminRoles.remove(adminRole(r.rest).getName());
            adminAssignments.remove(r.rest);
            adminPermissions.remove(r.rest);
            return null;
        });
        route("GET", ADMIN_ROLES, r -> new ArrayList<>(adminRoles.values()));
        route("GET", ADMIN_ROLE, r -> adminRole(r.rest));
        route("POST", ADMIN_ROLE_ASSIGNMENTS, r -> {
            EntityRoleVo vo = r.body(EntityRoleVo.class);
            adminRole(vo.getRoleName());
            user(vo.getEntityName());
            adminAssignments.get(vo.getRoleName()).add(vo.getEntityName());
            return null;
        });
        route("DELETE", ADMIN_ROLE_ASSIGNMENTS, r -> {
            EntityRoleVo vo = r.body(EntityRoleVo.class);
            adminAssignments.getOrDefault(vo.getRoleName(), new HashSet<>()).remove(vo.getEntityName());
            return null;
        });
        route("POST", ADMIN_ROLE_PERMISSIONS, r -> {
            adminRole(r.rest);
            PermissionVo vo = r.body(PermissionVo.class);
            if (!adminPermissions.get(r.rest).contains(vo)) {
                adminPermissions.get(r.rest).add(vo);
            }
            return null;
        });
        route("DELETE", ADMIN_ROLE_PERMISSIONS, r -> {
            adminRole(r.rest);
            adminPermissions.get(r.rest).remove(r.body(PermissionVo.class));
            return null;
        });
        route("GET", ADMIN_ROLE_PERMISSIONS, r -> adminPermissions.get(adminRole(r.rest).getName()));
        route("GET", ADMIN_ROLE_USERS, r -> adminAssignments.get(adminRole(r.rest).getName()).stream()
                .map(users::get).filter(Objects::nonNull).map(u -> view(u, true)).collect(Collectors.toList()));
        route("GET", ASSIGNED_ADMIN_ROLES, r -> adminRolesOf(r.rest));
        route("GET", ADMIN_ROLE_CHECK, r -> {
            Set<String> has = adminRolesOf(r.q("user")).stream().map(AdminRoleVo::getName).collect(Collectors.toSet());
            List<String> asked = r.list("roles") == null ? new ArrayList<>() : r.list("roles");
            return r.flag("any") ? asked.stream().anyMatch(has::contains) : has.containsAll(asked);
        });
        route("GET", ADMIN_PERMISSIONS, r -> {
            Map<String, List<String>> result = new TreeMap<>();
            adminPermissions.forEach((role, perms) -> result.put(role,
                    perms.stream().map(PermissionVo::toString).collect(Collectors.toList())));
            return result;
        });
    }
}
