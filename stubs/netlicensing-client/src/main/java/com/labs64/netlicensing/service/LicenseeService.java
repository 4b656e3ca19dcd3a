// Stand-in for the licence service's client: only what WordtTemplaterLicense calls.
// It stands in for the licence server, which cannot be reached here: every validation is refused,
// no connection is opened and no result is returned.
package com.labs64.netlicensing.service;

import com.labs64.netlicensing.domain.vo.Context;
import com.labs64.netlicensing.domain.vo.ValidationParameters;
import com.labs64.netlicensing.domain.vo.ValidationResult;
import com.labs64.netlicensing.exception.NetLicensingException;

public class LicenseeService {

    public static ValidationResult validate(final Context context, final String licenseeNumber,
            final ValidationParameters validationParameters) throws NetLicensingException {
        throw new NetLicensingException("Licence service not reachable: validation of licensee '" + licenseeNumber + "' refused");
    }
}
