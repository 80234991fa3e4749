package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

/**
 * A card read of the ME11 module, which may name several modules that read the card.
 */
public class ME11SwipResult extends SwipResult {

    private ModuleType[] moduleTypes;

    public ME11SwipResult(SwipResultType rsltType) {
        super(rsltType);
    }

    public ME11SwipResult(SwiperReadModel[] readModels, ModuleType[] moduleTypes, byte[] firstTrackData,
                          byte[] secondTrackData, byte[] thirdTrackData, byte[] trackData, byte[] ksn,
                          byte[] extInfo, Account account, String validDate) {
        super(readModels, moduleTypes != null && moduleTypes.length == 1 ? moduleTypes[0] : null,
                firstTrackData, secondTrackData, thirdTrackData, trackData, ksn, extInfo, account, validDate);
        this.moduleTypes = moduleTypes;
    }

    public ModuleType[] getModuleTypes() {
        return moduleTypes;
    }
}
