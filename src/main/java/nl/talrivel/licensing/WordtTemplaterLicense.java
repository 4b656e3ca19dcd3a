/*
 * Checks the running application's project id against the NetLicensing service and keeps the last
 * result in a lazily created singleton. check reads the id through reflection. For an id in the
 * offline list it builds a local result, and it reuses any stored result until that result's TTL
 * passes. Otherwise it validates remotely and throws IllegalArgumentException unless the
 * "Subscription" module reports valid=true. clearCache drops the stored result so the next check
 * starts over.
 */
package nl.talrivel.licensing;

import com.labs64.netlicensing.domain.vo.Composition;
import com.labs64.netlicensing.domain.vo.Context;
import com.labs64.netlicensing.domain.vo.SecurityMode;
import com.labs64.netlicensing.domain.vo.ValidationParameters;
import com.labs64.netlicensing.domain.vo.ValidationResult;
import com.labs64.netlicensing.exception.NetLicensingException;
import com.labs64.netlicensing.service.LicenseeService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class WordtTemplaterLicense {

    /**
     * Set on the first getInstance call; the stored result below lives as long as this instance.
     */
    private static WordtTemplaterLicense instance = null;

    /**
     * Last validation result, which check reuses until its TTL passes; null means none yet or
     * cleared.
     */
    private ValidationResult validationResult;

    public static WordtTemplaterLicense getInstance() {
        // The class lock stops concurrent first callers from each creating an instance.
        synchronized (WordtTemplaterLicense.class) {
            if (instance == null) {
                instance = new WordtTemplaterLicense();
            }
        }
        return instance;
    }

    private WordtTemplaterLicense() {
        // Private constructor
    }

    public final void check() {
        // Null when Core cannot be reached or returns no UUID; a null id matches no offline entry.
        final String projectId = readProjectId();

        // Records which path was taken, and is appended to either exception message for diagnosis.
        StringBuilder msg = new StringBuilder();
        try {
            List<String> offlineProjectIds = new ArrayList<>();
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_1>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_2>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_3>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_4>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_5>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_6>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_7>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_8>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_9>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_10>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_11>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_12>");
            offlineProjectIds.add("<OFFLINE_PROJECT_ID_13>");
            // A listed id gets a fresh local result on every call, with a valid Subscription and a
            // fixed TTL, so the TTL check below can return without a remote call.
            if (offlineProjectIds.contains(projectId)) {
                msg.append(" offline ");
                Composition validParam = new Composition();
                validParam.put("valid", "true");

                Calendar ttl = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
                // Only year, month and day are set; the time of day keeps the current clock
                // values.
                ttl.set(2026, Calendar.JULY, 1);

                validationResult = new ValidationResult();
                validationResult.setTtl(ttl);
                validationResult.setProductModuleValidation("Subscription", validParam);
            }

            Context context = new Context();
            context.setBaseUrl("https://go.netlicensing.io/core/v2/rest");
            context.setSecurityMode(SecurityMode.APIKEY_IDENTIFICATION);
            context.setApiKey("<NETLICENSING_API_KEY>");
            // Save license validation result until end of TTL (time to live)
            if (validationResult == null) {
                msg.append(" validationResult == null ");
            } else {
                // Example: TTL 1000 ms and now 900 ms gives 1000 > 900, so the stored result is
                // reused; from now = 1000 onward the service is called again.
                long ttlInMillis = validationResult.getTtl().getTimeInMillis();
                long nowInMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH).getTimeInMillis();
                msg.append(" " + ttlInMillis + " > " + nowInMillis + " (" + validationResult.getTtl() + ") ");
                if (ttlInMillis > nowInMillis) {
                    // License validation cached
                    return;
                }
            }

            // Overwrites the stored result before validity is checked.
            validationResult = LicenseeService.validate(context, projectId, new ValidationParameters());
            Composition featureBoolean = validationResult.getProductModuleValidation("Subscription");
            Composition validParam = (Composition) featureBoolean.getProperties().get("valid");
            // Boolean.valueOf ignores case and gives false for null, so only a "true" value
            // passes.
            if (validParam == null || !Boolean.valueOf(validParam.getValue())) {
                throw new IllegalArgumentException("Invalid license for project id '" + projectId + "' [" + msg.toString() + "]. Please visit https://portal.example to request your (trial) license.");
            }
        } catch (NetLicensingException e) {
            // Service or connection errors surface as IllegalArgumentException with the cause
            // kept.
            throw new IllegalArgumentException("Error occurred when checking license for project id '" + projectId + "' [" + msg.toString() + "]. Please visit https://portal.example to request your (trial) license.", e);
        }
    }

    /**
     * Reflection lets this class load without Mendix on the classpath; a missing class or method,
     * a failed call, or a non-UUID value all give null.
     */
    private static String readProjectId() {
        try {
            Class<?> coreClass = Class.forName("com.mendix.core.Core");
            Method method = coreClass.getMethod("getProjectId");
            // getProjectId is static, so the receiver is null and no arguments are passed.
            Object objProjectId = method.invoke(null, (Object[]) null);
            if (objProjectId instanceof UUID) {
                UUID projectId = (UUID) objProjectId;
                return projectId.toString();
            } else {
                return null;
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public final void clearCache() {
        validationResult = null;
    }
}
