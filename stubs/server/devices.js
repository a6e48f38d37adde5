// Device registrations for push notifications: the token, the tag ids the parent has switched on,
// and whether notifications are active.
'use strict';
module.exports = {
  'POST /devices': ({ params, data }) => {
    data.devices = data.devices || {};
    data.devices[params.token] = {
      tags: params.tags ? params.tags.split(',').map(Number) : [],
      active: params.active !== 'false',
    };
    return { registered: params.active !== 'false' };
  },
};
