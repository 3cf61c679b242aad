/*
 * Authorizes a request by checking a service's policy statements against a user, an action and a
 * context. Statements come from the Guardian client and are stored in a tree keyed by each
 * resource's data source path, while statements with no resources sit on the root. checkPolicy
 * walks that tree to collect the matching statement expressions, gets the user through a
 * size-bounded cache, and passes both to PolicyUtil.checkStatements. start does one fetch and then
 * schedules run on a single daemon thread, which fetches again only when the server's policy
 * update time changes and reschedules itself until stop clears running.
 */
package io.zennenex.guardian.abac.core.engine;

import io.zennenex.guardian.abac.core.expr.StatementExpression;
import io.zennenex.guardian.abac.core.utils.PolicyUtil;
import io.zennenex.guardian.client.GuardianClient;
import io.zennenex.guardian.client.GuardianClientFactory;
import io.zennenex.guardian.com.google.common.cache.Cache;
import io.zennenex.guardian.com.google.common.cache.CacheBuilder;
import io.zennenex.guardian.com.google.common.util.concurrent.ThreadFactoryBuilder;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.common.exception.GuardianException;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.v2.EnvContextVo;
import io.zennenex.guardian.common.model.v2.NodeVo;
import io.zennenex.guardian.common.model.v2.PolicyResult;
import io.zennenex.guardian.common.model.v2.ResourceContainerVo;
import io.zennenex.guardian.common.model.v2.ResourceVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyEngine implements IPolicyEngine, Runnable {
  private final static Logger LOG = LoggerFactory.getLogger(PolicyEngine.class);

  GuardianClient guardianClient;
  GuardianConfiguration conf;
  /**
   * Built in full by storePoliciesInTree and then swapped in by one volatile write, so checkPolicy
   * sees either the old tree or the new one. It stays null until a fetch succeeds.
   */
  volatile Node root;
  /**
   * Maps a username to its UserVo. When the server lookup fails, a UserVo holding only the
   * username is cached, so the server is not asked again until that entry expires or is evicted.
   */
  Cache<String, UserVo> userVoCache;
  String serviceId;
  long updatePeriod;
  /**
   * Checked by run, so a task that fires after stop does nothing and does not reschedule.
   */
  volatile boolean running;
  /**
   * The server's update time from the last successful fetch. fetchAndRefresh compares the next
   * reading against it.
   */
  Timestamp lastUpdateTime;
  ScheduledExecutorService scheduledExecutor;

  PolicyEngine(GuardianConfiguration conf) throws GuardianClientException {
    this.conf = conf;
    this.guardianClient = GuardianClientFactory.getInstance(conf);
    this.serviceId = guardianClient.getComponent();
    long expiredTime = conf.getLong(GuardianVars.GUARDIAN_CLIENT_CACHE_EXPIRED_TIME.varname,
        GuardianVars.GUARDIAN_CLIENT_CACHE_EXPIRED_TIME.defaultLongVal);
    long size = conf.getLong(GuardianVars.GUARDIAN_CLIENT_CACHE_SIZE.varname,
        GuardianVars.GUARDIAN_CLIENT_CACHE_SIZE.defaultLongVal);
    // An expiry of zero or less turns off time-based expiry, so entries leave the cache only when
    // the size limit evicts them.
    if (expiredTime > 0) {
      userVoCache = CacheBuilder.newBuilder().maximumSize(size).expireAfterWrite(expiredTime, TimeUnit.MILLISECONDS).build();
    } else {
      userVoCache = CacheBuilder.newBuilder().maximumSize(size).build();
    }
    // Read as milliseconds, because every schedule call passes TimeUnit.MILLISECONDS.
    this.updatePeriod = conf.getLong(GuardianVars.GUARDIAN_CLIENT_CACHE_UPDATE_PERIOD.varname,
        GuardianVars.GUARDIAN_CLIENT_CACHE_UPDATE_PERIOD.defaultLongVal);
  }

  @Override
  public PolicyResult checkPolicy(String username, ResourceVo resourceVo, String action, EnvContextVo contextVo) {
    long start = System.currentTimeMillis();
    // With no successful fetch yet there is nothing to evaluate, so the engine abstains instead of
    // denying.
    if (root == null) {
      return PolicyResult.NOT_APPLY;
    }
    List<StatementExpression> expressions = getRelatedStatementExprs(resourceVo);
    UserVo userVo = userVoCache.getIfPresent(username);
    if (userVo == null) {
      LOG.debug("UserVoCache miss get userVo from guardian server");
      // This placeholder is what gets cached if getUser throws a GuardianException.
      userVo = new UserVo(username);
      try {
        userVo = guardianClient.getUser(username);
      } catch (GuardianException e) {
        LOG.warn("Cannot find user {} in guardian", username);
      }
      userVoCache.put(username, userVo);
    } else {
      LOG.debug("UserVoCache hits");
    }
    PolicyResult result = PolicyUtil.checkStatements(userVo, action, contextVo, expressions);
    long end = System.currentTimeMillis();
    if (LOG.isDebugEnabled()) {
      LOG.info("Policy check costs {} ms", end - start);
    }
    return result;
  }

  @Override
  public synchronized void start() {
    if (!running) {
      LOG.info("Start a policy engine to enable ABAC authorization");
      LOG.info("Fetch policies from guardian server the first time");
      try {
        // The update time is read before the statements. A change made between the two calls then
        // looks newer on the next run and is fetched again instead of being missed. It is kept
        // only after the fetch succeeds, so a failed first fetch is retried next period.
        Timestamp updateTime = guardianClient.getPolicyUpdateTime(serviceId);
        fetchStatements();
        lastUpdateTime = updateTime;
      } catch (GuardianException e) {
        LOG.error("Cannot fetch policies from Guardian server", e);
      }
      // A daemon thread does not keep the JVM alive if stop is never called.
      scheduledExecutor = Executors
          .newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).build());
      LOG.debug("Schedule a fetch and update task after {} ms", updatePeriod);
      // A one-shot schedule, not a fixed-rate one. run schedules the next task when it finishes,
      // so each period is measured from the end of the previous run.
      scheduledExecutor.schedule(this, updatePeriod, TimeUnit.MILLISECONDS);
      running = true;
    }
  }

  @Override
  public synchronized void stop() {
    // The pending delayed task is dropped, and a run in progress finishes before stop, so no
    // refresh of this start outlives it.
    running = false;
    if (scheduledExecutor != null) {
      scheduledExecutor.shutdownNow();
    }
  }

  @Override
  public synchronized void run() {
    if (!running) {
      LOG.info("PolicyEngine policy updating thread is stopped");
      return;
    }
    // Needs to run only after start has set scheduledExecutor. start sets running last, so a run
    // that starts earlier returns at the check above.
    fetchAndRefresh();
    LOG.debug("Schedule a fetch and update task after {} ms", updatePeriod);
    scheduledExecutor.schedule(this, updatePeriod, TimeUnit.MILLISECONDS);
  }

  private void fetchAndRefresh() {
    try {
      Timestamp updateTime = guardianClient.getPolicyUpdateTime(serviceId);
      LOG.debug("The policy update time is {} and the previous update time is {}", updateTime, lastUpdateTime);
      // Fetches when the update time changes from set to null, from null to set, or moves later.
      // Example: the last update was at T and the server reports T plus 5 seconds, so it fetches.
      // If the server reports T, or both values are null, it skips.
      if (updateTime == null && lastUpdateTime != null || updateTime != null && (lastUpdateTime == null || updateTime.after(lastUpdateTime))) {
        LOG.info("Fetch policies from Guardian server");
        fetchStatements();
        lastUpdateTime = updateTime;
      } else {
        LOG.debug("Policies are not updated, skip to fetch policies from Guardian server");
      }
    } catch (Exception e) {
      LOG.warn("Cannot get the policy update time or cannot load policy from guardian server", e);
    }
  }

  public Node getRoot() {
    return root;
  }

  private List<StatementExpression> getRelatedStatementExprs(ResourceVo resourceVo) {
    List<StatementExpression> statementExprs = new ArrayList<StatementExpression>();
    Set<Long> idSet = new HashSet<Long>();
    Node node = root;
    if (resourceVo.getDataSource() != null) {
      for (NodeVo nodeVo : resourceVo.getDataSource()) {
        // The walk stops at the first path element with no matching child. Expressions found
        // higher up are still used, and deeper elements are ignored.
        if (node == null || node.getChildren() == null) {
          break;
        }
        // Child lookup goes by NodeVo equality, because the children map is a HashMap keyed by
        // NodeVo.
        node = node.getChildren().get(nodeVo);
        if (node == null) {
          break;
        }
        if (node.getExpressions() != null) {
          for (StatementExpression expr : node.getExpressions()) {
            if (!idSet.contains(expr.getStatementId())) {
              statementExprs.add(expr);
              idSet.add(expr.getStatementId());
            }
          }
        }
      }
    }
    node = root;
    // Statements stored on this child of the root are added for every resource, whatever its data
    // source path.
    NodeVo globalNode = new NodeVo("GLOBAL", "*");
    if (node != null && node.getChildren() != null) {
      node = node.getChildren().get(globalNode);
      if (node != null) {
        if (node.getExpressions() != null) {
          for (StatementExpression expr : node.getExpressions()) {
            if (!idSet.contains(expr.getStatementId())) {
              statementExprs.add(expr);
              idSet.add(expr.getStatementId());
            }
          }
        }
      }
    }
    node = root;
    if (node != null) {
      if (node.getExpressions() != null) {
        for (StatementExpression expr : node.getExpressions()) {
          if (!idSet.contains(expr.getStatementId())) {
            statementExprs.add(expr);
            idSet.add(expr.getStatementId());
          }
        }
      }
    }
    if (LOG.isDebugEnabled()) {
      if (statementExprs.size() == 0) {
        LOG.debug("No policies found for the specified resource {}", resourceVo.toString());
      } else {
        StringBuilder sb = new StringBuilder();
        for (StatementExpression expr : statementExprs) {
          sb.append(" ").append("{ policyId = ").append(expr.getPolicyId()).append(", statementId = ").append(expr.getStatementId()).append("}");
        }
        LOG.debug("Find polices {} for the specified resource {}", sb.toString(), resourceVo.toString());
      }
    }
    return statementExprs;
  }

  private void fetchStatements() throws GuardianClientException {
    List<StatementVo> statementVos = guardianClient.getStatements(serviceId);
    if (LOG.isDebugEnabled()) {
      // Counts a null list as zero statements. storePoliciesInTree then returns an empty root, not
      // null, so checkPolicy still runs against it.
      LOG.info("Load {} statements from Guardian server", statementVos == null ? 0 : statementVos.size());
      StringBuilder sb = new StringBuilder();
      if (statementVos != null && statementVos.size() > 0) {
        for (StatementVo statementVo : statementVos) {
          sb.append(" ").append(statementVo.getPolicyId()).append("-").append(statementVo.getId());
        }
        LOG.debug("Loaded police-statement pairs: {}", sb.toString());
      }
    }
    this.root = storePoliciesInTree(statementVos);
  }

  /**
   * For each resource whose service name equals serviceId and that has a data source, this walks
   * or creates one node per path element. It then attaches the converted statement to the last
   * node. Resources for other services add nothing. An empty path leaves node null, so nothing is
   * attached. containStatement keeps a statement from being added twice when it names the same
   * path more than once.
   */
  private synchronized Node storePoliciesInTree(List<StatementVo> statementVos) {
    Node tree = new Node();
    if (statementVos != null) {
      for (StatementVo statementVo : statementVos) {
        if (statementVo.getResources() != null) {
          for (ResourceContainerVo resourceContainerVo : statementVo.getResources()) {
            if (resourceContainerVo.getResourceVo() != null) {
              if (resourceContainerVo.getResourceVo().getServiceName().equals(serviceId)
                  && resourceContainerVo.getResourceVo().getDataSource() != null) {
                List<NodeVo> nodeVos = resourceContainerVo.getResourceVo().getDataSource();
                Node parent = tree;
                Node node = null;
                for (NodeVo nodeVo : nodeVos) {
                  if (!parent.getChildren().containsKey(nodeVo)) {
                    node = new Node(nodeVo);
                    parent.getChildren().put(nodeVo, node);
                  } else {
                    node = parent.getChildren().get(nodeVo);
                  }
                  parent = node;
                }
                if (node != null) {
                  if (node.getExpressions() == null) {
                    node.setExpressions(new ArrayList<>());
                  }
                  if (!node.containStatement(statementVo.getId())) {
                    node.getExpressions().add(PolicyUtil.convertStatement(statementVo));
                  }
                }
              }
            }
          }
        } else {
          // The statement has no resource object attached and it is a global statement
          if (tree.getExpressions() == null) {
            tree.setExpressions(new ArrayList<>());
          }
          if (!tree.containStatement(statementVo.getId())) {
            tree.getExpressions().add(PolicyUtil.convertStatement(statementVo));
          }
        }
      }
    }
    return tree;
  }

  /**
   * A tree node. nodeVo is the path element that leads to this node and is null for the root.
   * children is keyed by the next element. expressions stays null until a statement is stored
   * here.
   */
  class Node {
    NodeVo nodeVo;
    List<StatementExpression> expressions;
    Map<NodeVo, Node> children;

    public Node() {
      children = new HashMap<>();
    }

    public Node(NodeVo nodeVo) {
      this.nodeVo = nodeVo;
      children = new HashMap<>();
    }

    public Map<NodeVo, Node> getChildren() {
      return children;
    }

    public void setChildren(Map<NodeVo, Node> children) {
      this.children = children;
    }

    public NodeVo getNodeVo() {
      return nodeVo;
    }

    public void setNodeVo(NodeVo nodeVo) {
      this.nodeVo = nodeVo;
    }

    public List<StatementExpression> getExpressions() {
      return expressions;
    }

    public void setExpressions(List<StatementExpression> expressions) {
      this.expressions = expressions;
    }

    /**
     * A linear scan by statement id. It returns false when nothing is stored yet.
     */
    public boolean containStatement(long statementId) {
      if (expressions != null) {
        for (StatementExpression expr : expressions) {
          if (expr.getStatementId() == statementId) {
            return true;
          }
        }
      }
      return false;
    }
  }
}
