CREATE TABLE iplogging (time timestamp, restime bigint);
