/*
 * Media callback that hands over a face recognition result as a FaceRecognizeBean.
 */
package com.ixrodex.opensdk.function.unit.interfaces.media;

import com.ixrodex.opensdk.function.beans.FaceRecognizeBean;

public interface FaceRecognizeListener extends MediaListener {
    void recognizeResult(FaceRecognizeBean objects);
}
