/*
 * Rejects repeated requests that carry the same Idempotency-Key header for the same account and
 * API. A key is first looked up in a per-account distributed cache. If it is absent, it is
 * recorded under a distributed lock with a second check, so two concurrent first requests cannot
 * both pass, and only then is the next handler called. Requests without the header skip the check
 * entirely.
 */
package kd.bos.open.v3.core.service.chain;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.isc.util.dt.D;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;

/**
 * <pre>
 * 通过cache防重
 * </pre>
 */
public class PreventDuplicationHandler implements ApiInvocationHandler {
    private static final String PREFIX = "open_v3_ck_";

    private ApiInvocationHandler apiInvocationHandler;

    public PreventDuplicationHandler(ApiInvocationHandler apiInvocationHandler) {
        this.apiInvocationHandler = apiInvocationHandler;
    }

    @Override
    public RestApiResponse<Object> execute(AbstractRestApi restApi, String relativePath, Map<String, Object> path, Map<String, Object> query, Object body, Map<String, Object> head) {
        checkDuplication(head, restApi);
        return apiInvocationHandler.execute(restApi, relativePath, path, query, body, head);
    }

    private void checkDuplication(Map<String, Object> head, AbstractRestApi restApi) {
        String idempotencyKey = D.s(head.get("Idempotency-Key"));
        if (idempotencyKey != null) {
            // 检查合理
            if (idempotencyKey.length() > 48) {
                String msg = ResManager.loadKDString("请求头中的幂等值 %1$s 的字符长度范围为 [1, %2$d]", "PreventDuplicationHandler_2", "bos-open-v3-core", new Object[0]);
                throw new RestApiException(String.format(msg, "Idempotency-Key", 48), HttpStatusCode.BAD_REQUEST);
            }
            // 检查是否存在
            String accountId = RequestContext.get().getAccountId();
            // This unlocked lookup is a fast path for the common duplicate case; the deciding
            // check is repeated under the lock in setKey.
            if (keyIsExisted(accountId, restApi.getResourcePk(), idempotencyKey)) {
                // 存在
                String msg = ResManager.loadKDString("请求已被处理，请勿重复提交。", "PreventDuplicationHandler_1", "bos-open-v3-core", new Object[0]);
                throw new RestApiException(msg, HttpStatusCode.CONFLICT);
            } else {
                // 不存在
                int timeout = getTimeout(head);
                // The key is stored before the next handler runs, and this class never removes it.
                // A repeat within the timeout therefore gets 409 even if the first call failed.
                setKey(accountId, idempotencyKey, restApi.getResourcePk(), timeout);
            }
        }
    }

    private static int getTimeout(Map<String, Object> head) {
        Object o = head.get("Idempotency-Timeout");
        if (o == null) {
            // 默认60秒
            return 60;
        } else {
            // 允许自定义值，但是在5秒到24小时范围内，超出范围取最近值
            int timeout = D.i(o);
            // 5 ~ 86400
            return Math.min(Math.max(timeout, 5), 86400);
        }
    }

    /**
     * 设置KEY到缓存，前提一定要在正确的上下文ACCOUNT和APIID中运行
     *
     * @param accountId       账号ID
     * @param idempotencyKey  KEY
     * @param apiId           API资源主键ID
     * @param timeoutSeconds  超时时间（秒）
     */
    private static void setKey(String accountId, String idempotencyKey, long apiId, int timeoutSeconds) {
        // The lock name joins account, API id and key without separators. Try-with-resources
        // releases the lock when the block exits, including when a 409 is thrown.
        try (DLock lock = DLock.create(accountId + apiId + idempotencyKey).fastMode()) {
            String msg = ResManager.loadKDString("请求已被处理，请勿重复提交。", "PreventDuplicationHandler_1", "bos-open-v3-core", new Object[0]);
            // Failing to get the lock within 5000 ms is also reported as 409, with the same
            // message as a duplicate.
            if (lock.tryLock(5000L)) {
                if (keyIsExisted(accountId, apiId, idempotencyKey)) {
                    // 走到这里就是存在了，抛出异常。
                    throw new RestApiException(msg, HttpStatusCode.CONFLICT);
                } else {
                    // 不存在，新增
                    putInCache(accountId, apiId, idempotencyKey, timeoutSeconds);
                }
            } else {
                // 5秒内没有获取到锁，防重复逻辑失败，抛出异常
                throw new RestApiException(msg, HttpStatusCode.CONFLICT);
            }
        }
    }

    private static DistributeSessionlessCache getCache(String accountId) {
        // Each account has its own cache region, named by PREFIX followed by the account id.
        return CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(PREFIX + accountId, new DistributeCacheHAPolicy(true, true));
    }

    private static String genCacheKey(String accountId, long apiId, String key) {
        // Example: account a1, API 42 and key k give open_v3_ck_a1_42_k.
        return PREFIX + accountId + "_" + apiId + "_" + key;
    }

    private static boolean keyIsExisted(String accountId, long apiId, String key) {
        return getCache(accountId).contains(genCacheKey(accountId, apiId, key));
    }

    private static void putInCache(String accountId, long apiId, String key, int timeoutSeconds) {
        // The stored value is the insertion time and the timeout joined by an underscore, but only
        // the key's presence is ever read. The cache is given timeoutSeconds as the entry's
        // lifetime.
        getCache(accountId).put(genCacheKey(accountId, apiId, key), System.currentTimeMillis() + "_" + timeoutSeconds, timeoutSeconds);
    }


}
